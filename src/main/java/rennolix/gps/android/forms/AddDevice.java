/*
 * Configures the shared Add registration flow for this app. Each override gives Add a layout, a
 * view id, the device type, the server address from resources or a follow-up activity. A
 * successful registration leads to WAYSuccessForm, and the next button leads to WAYNewUserForm for
 * creating an account.
 */
package rennolix.gps.android.forms;

import java.util.Locale;

import rennolix.gps.android.R;

/**
 * The app's start: registers this device to an existing account.
 */
public class AddDevice extends Add
{
    @Override public int getLayoutId() { return R.layout.add_device; }
    @Override public int getSubmitButtonId() { return R.id.submit; }
    @Override public int getCancelButtonId() { return R.id.cancel; }
    @Override public int getNextButtonId() { return R.id.next; }
    @Override public int getAccountFieldId() { return R.id.account_name; }
    @Override public int getCodeFieldId() { return R.id.account_code; }
    @Override public String getDeviceType() { return "Android"; }
    @Override public String getServerUrl() { return getString(R.string.server_url); }
    @Override public Class getPostRegisterActivityClass() { return WAYSuccessForm.class; }
    @Override public Class getHomeActivityClass() { return WAYNewUserForm.class; }

    @Override
    public String normalizeAccountName(String name)
    {
        return name.trim().toLowerCase(Locale.ROOT);
    }
}
