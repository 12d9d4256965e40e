/*
 * Handles the registration form's Next button. It opens the subclass's home activity from the
 * application context, which is why FLAG_ACTIVITY_NEW_TASK is set. It then finishes the form so it
 * is not left underneath.
 */
package rennolix.gps.android.forms;

import android.content.Intent;
import android.view.View;

class AddHomeClickListener implements View.OnClickListener
{
    final Add activity;

    AddHomeClickListener(Add activity)
    {
        this.activity = activity;
    }

    // Handles the click of the next button
    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(this.activity.getApplicationContext(),activity.getHomeActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
        this.activity.getApplicationContext().startActivity(intent);
        this.activity.finish();
    }
}
