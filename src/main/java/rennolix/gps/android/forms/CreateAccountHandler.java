/*
 * Receives the account-creation result on the UI thread: arg1 carries the outcome code and obj a
 * CodeTextResult. It dismisses the progress dialog, then shows a WayDialog toast and sends a
 * level-5 server log entry for each failure. On code 0 it replaces the stored settings with a
 * terminal built from the returned text and restarts services. It then opens the activation link
 * for the entered name and code and closes the form.
 */
package rennolix.gps.android.forms;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import rennolix.gps.android.ServiceStarter;
import rennolix.gps.android.ResourceIds;
import rennolix.gps.android.settings.AppSettings;
import rennolix.gps.android.utilities.log.LogDispatcher;
import rennolix.gps.android.utilities.xml.CodeTextResult;

class CreateAccountHandler extends Handler
{
    final CreateAccountClickListener listener;
    final ProgressDialog progress;
    /**
     * The field views are kept, not their values, because the activation link is built from their
     * trimmed text only after success arrives.
     */
    final EditText nameField;
    final EditText codeField;

    CreateAccountHandler(CreateAccountClickListener listener, ProgressDialog progress, EditText nameField, EditText codeField)
    {
        this.listener = listener;
        this.progress = progress;
        this.nameField = nameField;
        this.codeField = codeField;
    }

    @Override
    public void handleMessage(Message msg)
    {
    	// Error code
        int errorCode = msg.arg1;
        // Results
        CodeTextResult result = (CodeTextResult)msg.obj;
        // Dismiss the progress dialog
        this.progress.dismiss();
        // Only -1001, -1 and 0 are named; every other failure takes default, and all failure paths
        // log the result text to the server.
        switch (errorCode)
        {
            // Communications error
            case -1001:
                // Error
                WayDialog.show(this.listener.activity,2,listener.activity.getResources().getString(ResourceIds.unable_register),listener.activity.getResources().getString(ResourceIds.form_contact),this.listener.activity.getApplicationContext());
                // Server log
                LogDispatcher.sendNonUserLogEntry(5,"Unexpected error creating user: " + result.text,this.listener.activity.getApplicationContext());
                break;
            // Error
            case -1:
                // Error
                WayDialog.show(this.listener.activity,2,listener.activity.getResources().getString(ResourceIds.unable_register),result.text,this.listener.activity.getApplicationContext());
                // Server log
                LogDispatcher.sendNonUserLogEntry(5,"Unexpected error creating user: " + result.text,this.listener.activity.getApplicationContext());
                break;
            // Success
            case 0:
                // Order matters: settings are cleared, then the terminal is registered and reset,
                // before services restart and the browser opens.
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
                    // Let the user activate the WAY account
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.listener.activity.buildActivationUrl(this.nameField.getText().toString().trim(),this.codeField.getText().toString().trim())));
                    // Started from the activity, so no new-task flag is needed; a missing handler
                    // for the URI throws and lands in the catch below.
                    this.listener.activity.startActivity(intent);
                    // The form finishes only after the view intent was started; if any earlier
                    // step throws, it stays open behind the error dialog.
                    this.listener.activity.finish();
                }
                catch (Exception ex)
                {
                    // Alert
                    WayDialog.show(this.listener.activity,2,listener.activity.getResources().getString(ResourceIds.unexpected_after),listener.activity.getResources().getString(ResourceIds.form_contact),this.listener.activity.getApplicationContext());
                    LogDispatcher.logWithLevel("unexpected error: " + ex.getMessage(), "ERROR- ");
                }
                break;
            // Covers any code other than -1001, -1 and 0 with the generic failure dialog.
            default:
                // Error
                WayDialog.show(this.listener.activity,2,listener.activity.getResources().getString(ResourceIds.unable_register),result.text, this.listener.activity.getApplicationContext());
                // Server log
                LogDispatcher.sendNonUserLogEntry(5,"Unexpected error creating user: " + result.text,this.listener.activity.getApplicationContext());
                break;                                            
        }
    }
}
