package rennolix.gps.android.forms;

import android.view.View;

class FinishClickListener implements View.OnClickListener
{
    final Success activity;

    FinishClickListener(Success activity)
    {
        this.activity = activity;
    }

    // Handles the click of the finish button
    @Override
    public void onClick(View view)
    {
        this.activity.finish();
    }
}
