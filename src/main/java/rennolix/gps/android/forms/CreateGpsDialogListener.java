/*
 * Positive-button handler of the account form's location-disabled alert; it asks the form to open
 * the system location settings screen.
 */
package rennolix.gps.android.forms;

import android.content.DialogInterface;

class CreateGpsDialogListener implements DialogInterface.OnClickListener
{
    final Create activity;

    CreateGpsDialogListener(Create activity)
    {
        this.activity = activity;
    }

    // Handles the click on the "goto" button
    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        this.activity.openLocationSettings();
    }
}
