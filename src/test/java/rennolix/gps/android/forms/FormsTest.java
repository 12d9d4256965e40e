/*
 * Drives the registration forms through Robolectric against the local web service that StandInRule
 * starts. The tests check the server's accounts and terminals, the stored terminal key, the
 * started intents, and the toasts and dialogs shown. Before each test both location providers are
 * switched on and one account with a known code is added to the server. Helpers fill the two
 * fields, click submit and pump the main looper until the progress dialog closes, then read the
 * title and text of the latest WayDialog toast.
 */
package rennolix.gps.android.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import rennolix.gps.android.R;
import rennolix.gps.android.StandInRule;
import rennolix.gps.android.settings.AppSettings;
import rennolix.gps.android.utilities.deviceproperties.DeviceProperties;

@RunWith(RobolectricTestRunner.class)
public class FormsTest
{
    /**
     * The rule's before step gives each test its own server on a fresh port.
     */
    @Rule public final StandInRule standIn = new StandInRule();

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void locationOnAndAnAccount()
    {
        // Both GPS and network providers are switched on, because with location off a submit shows
        // the enable-location question instead of registering, as addWantsAnAccountNameAndLocation
        // shows.
        location(true);
        standIn.server.accounts.put("ann@example.org", "s3cret");
    }

    private void location(boolean on)
    {
        LocationManager locationManager = (LocationManager)application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /**
     * Replaces both fields, so a later call in the same test overwrites the earlier input.
     */
    private static void type(Activity form, String name, String code)
    {
        ((EditText)form.findViewById(R.id.account_name)).setText(name);
        ((EditText)form.findViewById(R.id.account_code)).setText(code);
    }

    // Clicks submit, then lets the worker and the handler run until the progress closes
    private static void submit(Activity form) throws InterruptedException
    {
        form.findViewById(R.id.submit).performClick();
        // The latest dialog after a valid submit is the progress dialog; after a submit that fails
        // validation there may be none, and the loop below would fail on null.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Up to 1500 rounds of 10 ms give the worker about 15 seconds. Each idle runs the messages
        // already posted to the main looper, including the result message that closes the
        // progress.
        for (int i = 0; i < 1500 && progress.isShowing(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if no reply arrived within the limit.
        assertFalse(progress.isShowing());
    }

    private static String wayDialogTitle()
    {
        // WayDialog shows its content as a toast's custom view, so the title and text are read
        // from the two TextViews inside it.
        return ((TextView)ShadowToast.getLatestToast().getView().findViewById(R.id.WAYDialog_1_Text_1)).getText().toString();
    }

    private static String wayDialogText()
    {
        return ((TextView)ShadowToast.getLatestToast().getView().findViewById(R.id.WAYDialog_1_Text_2)).getText().toString();
    }

    private Intent nextStarted()
    {
        // Each call removes the intent it returns, so successive calls see later starts, and null
        // means nothing more was started.
        return shadowOf(application).getNextStartedActivity();
    }

    private static void click(DialogInterface dialog, int button)
    {
        ((AlertDialog)dialog).getButton(button).performClick();
        // AlertDialog delivers button clicks through a handler message, so the main looper is
        // idled to run the listener before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addRegistersThisDeviceAndOpensTheSuccessScreen() throws Exception
    {
        // A previous terminal key is stored first, so the lookup below proves that registration
        // replaced it.
        AppSettings.getInstance(application).registerTerminal("old-terminal");
        AddDevice form = Robolectric.buildActivity(AddDevice.class).setup().get();
        // Spaces around both values and upper case in the name check that the form trims both and
        // lower-cases the name before sending; the server only knows the lower-case name and the
        // unspaced code.
        type(form, "  Ann@Example.org ", " s3cret ");
        submit(form);
        String terminal = AppSettings.getInstance(application).getTerminalCode();
        // The server maps each terminal key it issues to its account, so finding the stored key
        // there proves it came from this registration.
        assertEquals("ann@example.org", standIn.server.terminals.get(terminal));
        assertEquals(DeviceProperties.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
        assertEquals(WAYSuccessForm.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void addShowsTheServersRefusals() throws Exception
    {
        AddDevice form = Robolectric.buildActivity(AddDevice.class).setup().get();
        type(form, "ann@example.org", "wrong");
        submit(form);
        // A known account with a wrong code gives the invalidaccountcode title, with the server's
        // own message as the text.
        assertEquals(form.getString(R.string.invalidaccountcode), wayDialogTitle());
        assertEquals("The account code is not valid.", wayDialogText());
        type(form, "bob@example.org", "s3cret");
        submit(form);
        assertEquals(form.getString(R.string.invaliduseraccounts), wayDialogTitle());
        // Binding port 0 takes a free port and the try block releases it at once, so the next
        // HTTPS connection through that proxy port is refused.
        try (ServerSocket closed = new ServerSocket(0))
        {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        submit(form);
        assertEquals(form.getString(R.string.unable_register), wayDialogTitle());
        assertTrue(wayDialogText().startsWith("Error on Internet connection to server."));
        // After all three failures the terminal key is still empty and the form stays open for
        // another try.
        assertEquals("", AppSettings.getInstance(application).getTerminalCode());
        assertFalse(form.isFinishing());
    }

    @Test
    public void addWantsAnAccountNameAndLocation()
    {
        AddDevice form = Robolectric.buildActivity(AddDevice.class).setup().get();
        // A name made only of spaces is empty after trimming, so the mandatory-fields toast
        // appears and no dialog is ever created.
        type(form, "   ", "s3cret");
        form.findViewById(R.id.submit).performClick();
        assertEquals(form.getString(R.string.mandatory_fields), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        location(false);
        type(form, "ann@example.org", "s3cret");
        form.findViewById(R.id.submit).performClick();
        AlertDialog alert = (AlertDialog)ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.enable_gps), shadowOf(alert).getMessage());
        // The positive answer sends the user to the system location settings.
        click(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        // Submitting again while location is still off asks again. The negative answer only closes
        // the question and starts nothing.
        form.findViewById(R.id.submit).performClick();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
        // No step in this test reached the server, so no terminal was created.
        assertTrue(standIn.server.terminals.isEmpty());
    }

    @Test
    public void addCancelAsksAndNoStays()
    {
        AddDevice form = Robolectric.buildActivity(AddDevice.class).setup().get();
        form.findViewById(R.id.cancel).performClick();
        AlertDialog question = (AlertDialog)ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.registration_mandatory), shadowOf(question).getMessage());
        // Only the No answer is exercised; after it the question is gone and the form stays open.
        click(question, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(question.isShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void addNextOpensTheCreateForm()
    {
        AddDevice form = Robolectric.buildActivity(AddDevice.class).setup().get();
        // The next button hands over to the account-creation form and closes this one.
        form.findViewById(R.id.next).performClick();
        assertEquals(WAYNewUserForm.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void createMakesTheAccountAndOpensItsActivationPage() throws Exception
    {
        WAYNewUserForm form = Robolectric.buildActivity(WAYNewUserForm.class).setup().get();
        // The name loses its surrounding spaces, and the password keeps its inner space and
        // ampersand but loses the trailing space, so the server stores the trimmed values.
        type(form, " new@example.org ", "p&ss word ");
        submit(form);
        assertEquals("p&ss word", standIn.server.accounts.get("new@example.org"));
        // Creating the account also registers this device to it, so the stored key belongs to the
        // new account.
        assertEquals("new@example.org", standIn.server.terminals.get(AppSettings.getInstance(application).getTerminalCode()));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The activation page opens in the browser, with the name and password percent-encoded: @
        // becomes %40, & becomes %26 and the space becomes %20.
        assertEquals("https://api.tracking.example/Activate.aspx?user=new%40example.org&password=p%26ss%20word", browser.getDataString());
        assertTrue(form.isFinishing());
    }

    @Test
    public void createRefusesAnExistingNameOrAnEmptyField() throws Exception
    {
        WAYNewUserForm form = Robolectric.buildActivity(WAYNewUserForm.class).setup().get();
        // An existing name is refused whatever the code; the server's text is shown in the toast
        // and also sent to the log service with a prefix.
        type(form, "ann@example.org", "other");
        submit(form);
        assertEquals(form.getString(R.string.unable_register), wayDialogTitle());
        assertEquals("The account ann@example.org already exists.", wayDialogText());
        // The log entry is read from an extra of the next started service, so that service must be
        // the first one started in this test.
        assertEquals("Unexpected error creating user: The account ann@example.org already exists.",
                shadowOf(application).getNextStartedService().getStringExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.DESCRIPTION"));
        assertEquals("", AppSettings.getInstance(application).getTerminalCode());
        assertFalse(form.isFinishing());

        // A code of a single space is empty after trimming, so the mandatory-fields toast appears
        // and the server never sees the new name.
        type(form, "new@example.org", " ");
        form.findViewById(R.id.submit).performClick();
        assertEquals(form.getString(R.string.mandatory_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(standIn.server.accounts.containsKey("new@example.org"));
    }

    @Test
    public void createDoneOpensTheAddFormOnlyWhenNotRegistered()
    {
        WAYNewUserForm form = Robolectric.buildActivity(WAYNewUserForm.class).setup().get();
        // With no terminal key stored, cancel on the create form goes to the add form.
        form.findViewById(R.id.cancel).performClick();
        assertEquals(AddDevice.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(form.isFinishing());

        // Once a key is stored, cancel only closes the form, because the device is already
        // registered.
        AppSettings.getInstance(application).registerTerminal("terminal-123");
        WAYNewUserForm registered = Robolectric.buildActivity(WAYNewUserForm.class).setup().get();
        registered.findViewById(R.id.cancel).performClick();
        assertNull(nextStarted());
        assertTrue(registered.isFinishing());
    }

    @Test
    public void successButtonClosesItAndBackAndKeysDoNothing()
    {
        // Each form ignores the back button and reports the back key as handled, so its own
        // buttons are the only way out.
        for (Class<? extends Activity> type : new Class[] {AddDevice.class, WAYNewUserForm.class, WAYSuccessForm.class})
        {
            Activity form = Robolectric.buildActivity(type).setup().get();
            form.onBackPressed();
            assertTrue(form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertFalse(form.isFinishing());
        }
        WAYSuccessForm success = Robolectric.buildActivity(WAYSuccessForm.class).setup().get();
        success.findViewById(R.id.finish).performClick();
        assertTrue(success.isFinishing());
    }

    @Test
    public void wayDialogShowsALongCentredToastWithItsIcon()
    {
        Activity parent = Robolectric.buildActivity(AddDevice.class).setup().get();
        // WayDialog takes an icon index from 0 to 2 and maps it, in this order, to info, warning
        // and error.
        int[] icons = {R.drawable.info, R.drawable.warning, R.drawable.error};
        for (int icon = 0; icon < 3; icon++)
        {
            WayDialog.show(parent, icon, "Title " + icon, "Text " + icon, application);
            Toast toast = ShadowToast.getLatestToast();
            assertEquals(Toast.LENGTH_LONG, toast.getDuration());
            assertEquals(Gravity.CENTER_VERTICAL, toast.getGravity());
            assertEquals("Title " + icon, wayDialogTitle());
            assertEquals("Text " + icon, wayDialogText());
            ImageView image = toast.getView().findViewById(R.id.WAYDialog_1_Image);
            // Each getDrawable call returns a new Drawable object, so comparing constant states
            // checks that the same resource was set.
            assertEquals(parent.getDrawable(icons[icon]).getConstantState(), image.getDrawable().getConstantState());
        }
    }
}
