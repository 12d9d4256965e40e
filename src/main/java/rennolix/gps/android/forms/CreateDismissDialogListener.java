/*
 * Negative-button handler of the account form's location-disabled alert; it only cancels the
 * dialog so the user stays on the form.
 */
package rennolix.gps.android.forms;

import android.content.DialogInterface;

class CreateDismissDialogListener implements DialogInterface.OnClickListener
{
    final Create activity;

    CreateDismissDialogListener(Create activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }
}
