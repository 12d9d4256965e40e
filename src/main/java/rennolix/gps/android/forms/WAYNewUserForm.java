/*
 * Configures the shared Create flow for making an account. It supplies the layout, field and
 * button ids, and the server address. It also builds the activation page address from the new name
 * and password, and tells Create whether this device already holds a terminal key.
 */
package rennolix.gps.android.forms;

import android.net.Uri;

import rennolix.gps.android.R;
import rennolix.gps.android.settings.AppSettings;

/**
 * Creates a new account and registers this device to it.
 */
public class WAYNewUserForm extends Create
{
    @Override public int getLayoutId() { return R.layout.new_user; }
    @Override public int getSubmitButtonId() { return R.id.submit; }
    @Override public int getCancelButtonId() { return R.id.cancel; }
    @Override public int getAccountFieldId() { return R.id.account_name; }
    @Override public int getCodeFieldId() { return R.id.account_code; }
    @Override public String getDeviceType() { return "Android"; }
    @Override public String getServerUrl() { return getString(R.string.server_url); }
    @Override public Class getHomeActivityClass() { return AddDevice.class; }

    @Override
    public String buildActivationUrl(String username, String password)
    {
        // Uri.Builder percent-encodes each query value, so a password such as p&ss word becomes
        // p%26ss%20word and cannot split into extra parameters.
        return Uri.parse(getString(R.string.activation_url)).buildUpon()
                .appendQueryParameter("user", username)
                .appendQueryParameter("password", password)
                .build().toString();
    }

    @Override
    public boolean isAlreadyRegistered()
    {
        // Registration is judged only by whether the stored terminal key has any characters.
        return AppSettings.getInstance(this).getTerminalCode().length() > 0;
    }
}
