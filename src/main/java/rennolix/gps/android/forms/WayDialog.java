/*
 * Shows a custom long toast, centered vertically, built from an inflated layout. The layout holds
 * an icon and two lines of text: an alert and a recommendation. The handlers on this form call it
 * for each failed registration or account request.
 */
package rennolix.gps.android.forms;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import rennolix.gps.android.DrawableResources;
import rennolix.gps.android.IdResources;
import rennolix.gps.android.LayoutResources;

public class WayDialog
{
    /**
     * Public and shared; each show call sets it to zero under lock.
     */
    public static int counter = 0;
    private static final Object lock = new Object();
    /**
     * Icon 0 shows the info image, 1 the warning image, and any other value, such as the 2 used by
     * the handlers, the error image.
     */
    public static void show(Activity parent, int icon, String alert, String recommendation, Context context)
    {
        // Reset the counter
        synchronized(lock)
        {counter = 0;}
        // Show
        LayoutInflater inflater = parent.getLayoutInflater();
        View layout = inflater.inflate(LayoutResources.waydialog_1,parent.findViewById(IdResources.WAYDialog_1_Root));
        // Image
        if (icon == 0)
            ((ImageView)layout.findViewById(IdResources.WAYDialog_1_Image)).setImageResource(DrawableResources.info);
        else
            if (icon == 1)
                ((ImageView)layout.findViewById(IdResources.WAYDialog_1_Image)).setImageResource(DrawableResources.warning);
            else
                ((ImageView)layout.findViewById(IdResources.WAYDialog_1_Image)).setImageResource(DrawableResources.error);
        // Text
        ((TextView)layout.findViewById(IdResources.WAYDialog_1_Text_1)).setText(alert);
        ((TextView)layout.findViewById(IdResources.WAYDialog_1_Text_2)).setText(recommendation);
        // Create
        Toast toast = new Toast(context);
        // Centered vertically with no offset, so the message sits mid-screen instead of at the
        // default bottom position.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        // Show
        toast.show();
    }
}
