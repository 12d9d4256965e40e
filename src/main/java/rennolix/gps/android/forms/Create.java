/*
 * Abstract account-creation screen whose subclass supplies view ids, device type, server address,
 * the activation link builder and a registered check. onCreate binds the create button to
 * CreateAccountClickListener, which starts CreateAccountTask on a thread, and CreateAccountHandler
 * handles its reply. The cancel button is bound to CreateDoneClickListener, which leaves the
 * screen. Back and every key press are swallowed, so those buttons are the only way out. The two
 * package-private helpers raise the location-disabled alert and open the system location settings.
 */
package rennolix.gps.android.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.widget.Button;

import rennolix.gps.android.ResourceIds;
import rennolix.gps.android.utilities.log.LogDispatcher;

public abstract class Create extends Activity
{
    public abstract int getLayoutId();
    public abstract int getSubmitButtonId();
    public abstract int getCancelButtonId();
    public abstract int getAccountFieldId();
    public abstract int getCodeFieldId();
    public abstract String getDeviceType();
    public abstract String getServerUrl();
    public abstract Class getHomeActivityClass();
    /**
     * Called by CreateAccountHandler after success with the trimmed name and code fields; the
     * returned string is parsed as a URI and opened with ACTION_VIEW.
     */
    public abstract String buildActivationUrl(String
                                                      username, String password);
    /**
     * Read by CreateDoneClickListener: when false, leaving this screen opens the home activity;
     * when true, the screen just finishes.
     */
    public abstract boolean isAlreadyRegistered();

    // Use a 32-bit pixel format for the window
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        try
        {
            // Format
            getWindow().setFormat(PixelFormat.RGBA_8888);
        }
        catch (Exception ex)
        {
            LogDispatcher.logWithLevel("WAYNewUserForm.onAttachedToWindow unexpected error: " + ex.getMessage(), "ERROR- ");
        }
    }

    // Form creation
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // The layout must be set before the findViewById calls; a missing id gives a null
            // button, the outer catch logs it, and any button not yet wired gets no listener.
            setContentView(getLayoutId());

            // Create button
            Button button = findViewById(getSubmitButtonId());
            button.setOnClickListener(new CreateAccountClickListener(this));

            // Done button
            button = findViewById(getCancelButtonId());
            // Inner try so a failure while underlining only leaves the label as it was; the done
            // listener below is still attached.
            try
            {
                // Underline the button
                SpannableString content = new SpannableString(getResources().getString(ResourceIds.form_CANCEL));
                content.setSpan(new UnderlineSpan(), 0,content.length(), 0);
                button.setText(content);
            }
            catch (Exception ex)
            {
                // no action
            }
            // This button carries the cancel label but its listener decides between opening home
            // and just finishing.
            button.setOnClickListener(new CreateDoneClickListener(this));
        }
        catch (Exception ex)
        {
            LogDispatcher.logWithLevel("WAYNewUserForm.onCreate unexpected error: " + ex.getMessage(), "CRITICAL ERROR- ");
        }
    }

    // Do nothing. BackButton is disabled in this form
    @Override
    public void onBackPressed()
    {
    }

    // Consume every key press
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // Returning true without calling super means the default key handling never runs, so no
        // key, back included, acts on this form.
        return true;
    }

    // Shows the gps disabled alert
    final void showGpsDisabledAlert()
    {
        // Not cancelable, so the user must choose settings or dismiss; CreateAccountClickListener
        // calls this when both GPS and network providers are off.
        try
        {
            // Builder
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Message
            builder.setMessage(getResources().getString(ResourceIds.enable_gps))
                   .setCancelable(false)
                   .setPositiveButton(getResources().getString(ResourceIds.goto_GPSF),new CreateGpsDialogListener(this));
            builder.setNegativeButton(getResources().getString(ResourceIds.form_CANCEL),new CreateDismissDialogListener(this));

            // Show
            builder.create().show();
        }
        catch (Exception ex)
        {
            LogDispatcher.logWithLevel("WAYNewUserForm.createGpsDisabledAlert unexpected error: " + ex.getMessage(), "CRITICAL ERROR- ");
        }
    }

    // Opens the system activity to let the user change the gps
    final void openLocationSettings()
    {
        try
        {
            // Started from the activity's own context, so the settings screen opens on top of this
            // form and returns to it.
            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        catch (Exception ex)
        {
            LogDispatcher.logWithLevel("WAYNewUserForm.showGpsOptions unexpected error: " + ex.getMessage(), "CRITICAL ERROR- ");
        }
    }
}
