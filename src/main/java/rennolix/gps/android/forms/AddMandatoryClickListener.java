/*
 * Handles the registration form's cancel button by asking whether to leave.
 */
package rennolix.gps.android.forms;

import android.app.AlertDialog;
import android.view.View;

import rennolix.gps.android.ResourceIds;

class AddMandatoryClickListener implements View.OnClickListener
{
    final Add activity;

    AddMandatoryClickListener(Add activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // Create builder
        AlertDialog.Builder builder  = new AlertDialog.Builder(this.activity);
        // Not cancelable, so the user must answer: Yes goes to AddExitDialogListener, which
        // finishes the form and exits the process; No goes to AddCancelDialogListener, which just
        // closes the dialog.
        builder.setMessage(this.activity.getResources().getString(ResourceIds.registration_mandatory)).setCancelable(false)
                .setPositiveButton(this.activity.getResources().getString(ResourceIds.Yes),new AddExitDialogListener(this))
                .setNegativeButton(this.activity.getResources().getString(ResourceIds.No), new AddCancelDialogListener(this));
        // show
        builder.create().show();
    }
}
