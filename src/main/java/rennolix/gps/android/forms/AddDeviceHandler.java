/*
 * Receives the registration result on the UI thread: arg1 carries the outcome code and obj a
 * CodeTextResult whose text is shown or stored. It always dismisses the progress dialog first,
 * then shows a WayDialog toast for each failure code. On code 0 it replaces the stored settings
 * with a terminal built from the returned text and restarts the services. It then opens the
 * post-registration activity and closes the form.
 */
package rennolix.gps.android.forms;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import rennolix.gps.android.ServiceStarter;
import rennolix.gps.android.ResourceIds;
import rennolix.gps.android.settings.AppSettings;
import rennolix.gps.android.utilities.log.LogDispatcher;
import rennolix.gps.android.utilities.xml.CodeTextResult;

class AddDeviceHandler extends Handler
{
    final AddDeviceClickListener listener;
    final ProgressDialog progress;

    AddDeviceHandler(AddDeviceClickListener listener, ProgressDialog progress)
    {
        this.listener = listener;
    	this.progress = progress;
    }

	/**
	 * Expects msg.obj to be a CodeTextResult; the failure cases other than -1001 read result.text
	 * for the dialog's second line.
	 */
	@Override
	public void handleMessage(Message msg)
    {
    	// Error code
        int errorCode = msg.arg1;
        // Results
        CodeTextResult result = (CodeTextResult)msg.obj;
        // Dismiss the progress dialog
        this.progress.dismiss();
        // Known codes: -1001 communications, -3 bad user account, -2 bad account code, -1 general
        // error, 0 success; anything else falls to default.
        switch (errorCode)
        {
            // Communications error
            case -1001:
                // Icon 2 selects the error image in WayDialog; a communications error shows a
                // fixed contact hint instead of the server text.
                WayDialog.show(this.listener.activity,2,listener.activity.getResources().getString(ResourceIds.unable_register),listener.activity.getResources().getString(ResourceIds.form_contact),this.listener.activity.getApplicationContext());
                break;
            // Invalid user account
            case -3:
                WayDialog.show(this.listener.activity,2,listener.activity.getResources().getString(ResourceIds.invaliduseraccounts),result.text,this.listener.activity.getApplicationContext());
                break;
            // Invalid account code
            case -2:
                WayDialog.show(this.listener.activity,2,listener.activity.getResources().getString(ResourceIds.invalidaccountcode),result.text,this.listener.activity.getApplicationContext());
                break;
            // Error
            case -1:
                WayDialog.show(this.listener.activity,2,listener.activity.getResources().getString(ResourceIds.unable_register),result.text,this.listener.activity.getApplicationContext());
                // Of the failure codes, only -1 also sends a log entry to the server.
                LogDispatcher.sendNonUserLogEntry(1, "Unexpected error adding device: " + result.text, this.listener.activity.getApplicationContext());
                break;
            // Success
            case 0:
                // The order matters: old settings are deleted before the new terminal is
                // registered and reset, and services are restarted only after the settings are in
                // place.
                try
                {
                    // Reset Settings
                    AppSettings settings = AppSettings.getInstance(this.listener.activity.getApplicationContext());
                    settings.deleteSettings();
                    // Final Settings
                    settings.registerTerminal(result.text);
                    settings.reset(true);
                    // (Re)start Services
                    ServiceStarter.startServices(this.listener.activity.getApplicationContext(),5,"Just Installed.");
                    // Show success form to the user
                    Intent intent = new Intent(this.listener.activity.getApplicationContext(),listener.activity.getPostRegisterActivityClass());
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context rather than an activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
                    this.listener.activity.getApplicationContext().startActivity(intent);
                    // Finishing removes the registration form, so back from the next screen does
                    // not return to it.
                    listener.activity.finish();
                }
                catch (Exception ex)
                {
                    // Alert
                    WayDialog.show(this.listener.activity,2,listener.activity.getResources().getString(ResourceIds.unexpected_after),listener.activity.getResources().getString(ResourceIds.form_contact),this.listener.activity.getApplicationContext());
                    // If any step fails, the user sees the unexpected_after dialog and the form
                    // stays open, but earlier steps such as deleting settings are not undone.
                    LogDispatcher.logWithLevel("unexpected error: " + ex.getMessage(), "ERROR- ");
                }
                break;
            // Covers any code not listed, such as -4 or a positive value, with the generic failure
            // dialog.
            default:
                // Error
                WayDialog.show(this.listener.activity,2,listener.activity.getResources().getString(ResourceIds.unable_register),result.text, this.listener.activity.getApplicationContext());
                break;
        }
    }
}
