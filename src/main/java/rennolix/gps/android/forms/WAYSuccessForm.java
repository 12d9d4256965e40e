package rennolix.gps.android.forms;

import rennolix.gps.android.R;

/**
 * Shown once this device is registered.
 */
public class WAYSuccessForm extends Success
{
    @Override public int getLayoutId() { return R.layout.success; }
    @Override public int getButtonId() { return R.id.finish; }
}
