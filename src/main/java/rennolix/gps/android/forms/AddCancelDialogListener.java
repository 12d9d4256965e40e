/*
 * Negative-button handler of the exit confirmation built by AddMandatoryClickListener; it cancels
 * the dialog and leaves the registration form open.
 */
package rennolix.gps.android.forms;

import android.content.DialogInterface;

class AddCancelDialogListener implements DialogInterface.OnClickListener
{
    final AddMandatoryClickListener owner;

    AddCancelDialogListener(AddMandatoryClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
