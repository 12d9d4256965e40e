/*
 * Positive-button handler of the exit confirmation. It finishes the registration activity and then
 * ends the whole process with System.exit(0), so nothing after it in the app keeps running.
 */
package rennolix.gps.android.forms;

import android.content.DialogInterface;

class AddExitDialogListener implements DialogInterface.OnClickListener
{
    final AddMandatoryClickListener owner;

    AddExitDialogListener(AddMandatoryClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Shutdown
        this.owner.activity.finish();
        System.exit(0);
    }
}
