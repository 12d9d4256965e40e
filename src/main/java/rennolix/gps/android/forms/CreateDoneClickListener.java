/*
 * Handles the account form's done button by leaving the screen, first opening the home activity
 * from the application context if no registration exists yet.
 */
package rennolix.gps.android.forms;

import android.content.Intent;
import android.view.View;

class CreateDoneClickListener implements View.OnClickListener
{
    final Create activity;

    CreateDoneClickListener(Create activity)
    {
        this.activity = activity;
    }

    // Handles the click of the done button
    @Override
    public void onClick(View view)
    {
        // Skipping the home screen when already registered means finishing simply returns to
        // whatever was underneath.
        if (!this.activity.isAlreadyRegistered())
        {
            Intent intent = new Intent(this.activity.getApplicationContext(),activity.getHomeActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
            this.activity.getApplicationContext().startActivity(intent);
        }
        this.activity.finish();
    }
}
