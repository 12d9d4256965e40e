/*
 * Abstract confirmation screen whose subclass supplies the layout and the id of its one button,
 * which is handed to FinishClickListener. The pixel format is set to 32 bits when the window
 * attaches. Back and every key press are swallowed, so that button is the only way off the screen.
 */
package rennolix.gps.android.forms;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import rennolix.gps.android.utilities.log.LogDispatcher;

public abstract class Success extends Activity
{
    public abstract int getLayoutId();
    public abstract int getButtonId();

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
            LogDispatcher.logWithLevel("AddDevice.onAttachedToWindow unexpected error: " + ex.getMessage(), "ERROR- ");
        }
    }

    // Form creation
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(getLayoutId());

            // Finish button
            Button button = findViewById(getButtonId());
            // The button must exist in the layout from getLayoutId; a null lookup throws into the
            // catch below.
            button.setOnClickListener(new FinishClickListener(this));
        }
        catch (Exception ex)
        {
            LogDispatcher.logWithLevel("WAYSuccessForm.onCreate unexpected error: " + ex.getMessage(), "CRITICAL ERROR- ");
            // If setup fails, the screen finishes at once instead of staying open with no working
            // button.
            finish();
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
        // Returning true without calling super means no key, back included, reaches the default
        // handling.
        return true;
    }

}
