/*
 * Resolves the launcher activity from the manifest instead of naming a class, so it follows
 * whatever the manifest marks as the entry point. The rule runs around the test, so any HTTPS call
 * made while the activity sets up goes to the local server. The view tree is printed before it is
 * measured and drawn offscreen at a fixed 480 by 800 pixels.
 */
package rennolix.gps.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: launches the manifest's launcher activity under Robolectric, against the
 * web-service stand-in, prints the views on its screen and writes target/start.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
    /**
     * JUnit starts the server before the test and stops it afterwards, and the port printed below
     * is read from it.
     */
    @Rule public final StandInRule standIn = new StandInRule();

    @Test
    public void start() throws Exception
    {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; if the manifest declares no launcher activity, the list is
        // empty and this throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the layout is attached and
        // showing before it is inspected.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        System.out.println("Started " + type.getName() + " (web service stand-in on port " + standIn.server.getPort() + ")");
        View root = activity.getWindow().getDecorView();
        print(activity, root);
        // EXACTLY specs force the decor view to 480 by 800 whatever its content asks for, and
        // layout then places it at the origin, so draw has real sizes to paint.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // ARGB_8888 together with the NATIVE graphics mode makes Robolectric render real pixels
        // into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or opening the file fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png"))
        {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    private static void print(Activity activity, View view)
    {
        // Only views with an id above 0x7f000000, where the app's own resources are numbered, are
        // printed, so framework views in the decor are skipped. A TextView also shows its text,
        // and its hint when it has one.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000)
            System.out.println(activity.getResources().getResourceEntryName(view.getId()) + ": " + view.getClass().getSimpleName()
                    + (view instanceof TextView ? " \"" + ((TextView)view).getText() + "\"" + (((TextView)view).getHint() != null ? " (hint \"" + ((TextView)view).getHint() + "\")" : "") : ""));
        // Depth-first: each group is printed before its children, and the children in index order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                print(activity, ((ViewGroup)view).getChildAt(i));
    }
}
