/*
 * Click handler for the registration submit button. It reads the account name and code fields,
 * then shows a toast if the normalized name is empty. It shows the form's location alert if
 * neither GPS nor network location is enabled. Otherwise it shows a progress dialog and starts
 * AddDeviceRunnable on a new thread, and the runnable reports back through AddDeviceHandler.
 */
package rennolix.gps.android.forms;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import rennolix.gps.android.ResourceIds;
import rennolix.gps.android.utilities.AddDeviceRunnable;

class AddDeviceClickListener implements View.OnClickListener
{
    final Add activity;

    AddDeviceClickListener(Add activity)
    {
        this.activity = activity;
    }

    // Handles the click of the submit button
    @SuppressLint("HandlerLeak")
    @Override
    public void onClick(View view)
    {
        EditText accountNameField = activity.findViewById(activity.getAccountFieldId());
        EditText accountCodeField = activity.findViewById(activity.getCodeFieldId());
        // check mendatory fields
        String accountFieldValue = accountNameField != null ? accountNameField.getText().toString().trim() : "";
        // Only the name is required; a name that is blank after trimming or normalizing shows the
        // mandatory-fields toast and sends nothing.
        if (activity.normalizeAccountName(accountFieldValue).length() == 0)
        {
            // Show message
            Toast.makeText(activity,activity.getResources().getString(ResourceIds.mandatory_fields), Toast.LENGTH_SHORT).show();
        }
        // Try to send the add request
        else
        {
            // Check if GPS is enabled
            LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
            // The request proceeds when either provider is enabled; the alert appears only when
            // GPS and network location are both off.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                activity.showGpsDisabledAlert();
            }
            else
            {
                // Indeterminate progress dialog that stays up until AddDeviceHandler dismisses it
                // when the result message arrives.
                ProgressDialog progress = ProgressDialog.show(activity, "", activity.getResources().getString(ResourceIds.connecting), true);
                // Show the progress
                progress.show();

                // Prepare and Launch the thread
                final Handler handler = new AddDeviceHandler(this,progress);
                // The name is normalized again here, and the code is sent trimmed; the last
                // argument is passed as false.
                Runnable runnable = new AddDeviceRunnable(handler, activity.normalizeAccountName(accountFieldValue),accountCodeField.getText().toString().trim(),activity.getDeviceType(),activity.getServerUrl(),false);
                // The network call runs off the UI thread; the handler was created on the UI
                // thread, so its handleMessage runs there and can touch views.
                new Thread(runnable).start();
            }
        }
    }
}
