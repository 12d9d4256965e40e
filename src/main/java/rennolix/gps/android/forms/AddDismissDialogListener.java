/*
 * Negative-button handler of the location-disabled alert on the registration form; it only cancels
 * the dialog so the user stays on the form.
 */
package rennolix.gps.android.forms;

import android.content.DialogInterface;

class AddDismissDialogListener implements DialogInterface.OnClickListener
{
    final Add activity;

    AddDismissDialogListener(Add activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }
}
