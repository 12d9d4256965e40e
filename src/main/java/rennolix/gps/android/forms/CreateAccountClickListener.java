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

/**
 * Validates the create form, checks location providers and starts the create request on a worker
 * thread.
 */
class CreateAccountClickListener implements View.OnClickListener
{
    final Create activity;

    CreateAccountClickListener(Create activity)
    {
        this.activity = activity;
    }

    // Handles the click of the create button
    @SuppressLint("HandlerLeak")
    @Override
    public void onClick(View view)
    {
        // Unlike the add form, both the name and the code are mandatory here once trimmed.
        EditText accountNameField = activity.findViewById(activity.getAccountFieldId());
        EditText accountCodeField = activity.findViewById(activity.getCodeFieldId());

        // check mendatory fields
        if (accountNameField.getText().toString().trim().length() == 0 || accountCodeField.getText().toString().trim().length() == 0)
        {
            // Show message
            Toast.makeText(activity,activity.getResources().getString(ResourceIds.mandatory_fields), Toast.LENGTH_SHORT).show();
        }
        // Try to send the create request
        else
        {
            // Check if GPS is enabled
            LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
            // Either GPS or network location is enough; the alert appears only when both are off.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                activity.showGpsDisabledAlert();
            }
            else
            {
                ProgressDialog progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(ResourceIds.connecting), true);
                // Show the progress
                progressDialog.show();

                // Prepare and Launch the task
                final Handler handler = new CreateAccountHandler(this,progressDialog,accountNameField,accountCodeField);
                // The handler gets the field views, not their values, so the activation url uses
                // their trimmed text as it stands when the result arrives.
                Runnable createAccountRunnable = new CreateAccountTask(this.activity,handler,accountNameField.getText().toString().trim(),accountCodeField.getText().toString().trim());
                // The handler was created on this UI thread, so the result is handled there, not
                // on the worker.
                new Thread(createAccountRunnable).start();
            }
        }
    }
}
