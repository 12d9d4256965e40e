/*
 * Robolectric tests of LogDispatcher, LogMessages and ServiceStarter against the in-memory server
 * that StandInRule offers as standIn.server. Each send call only starts a SendLogIntentService
 * intent. deliverNextLog takes the next started intent in order, runs it on the test thread and
 * checks the service's wake lock, after which the entry appears in the server's userLogs or
 * deviceLogs. Entries from sendLogEntry and its variants become user logs when a terminal is
 * registered in AppSettings and device logs when none is; sendNonUserLogEntry gives a device log.
 */
package rennolix.gps.android.utilities.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import rennolix.gps.android.ServiceStarter;
import rennolix.gps.android.StandInRule;
import rennolix.gps.android.settings.AppSettings;
import rennolix.gps.android.utilities.deviceproperties.DeviceProperties;

@RunWith(RobolectricTestRunner.class)
public class LogDispatcherTest
{
    @Rule public final StandInRule standIn = new StandInRule();

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void wifiOff()
    {
        ((WifiManager)application.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    }

    // Hands the next started service intent to SendLogIntentService, as the platform does
    private void deliverNextLog()
    {
        // Started services queue in order, so each call takes the intent of the earliest send not
        // yet delivered.
        Intent intent = shadowOf(application).getNextStartedService();
        assertEquals(SendLogIntentService.class.getName(), intent.getComponent().getClassName());
        // The static wake lock is null until a first delivery creates it, so the count then starts
        // from 0.
        PowerManager.WakeLock wakeLock = ReflectionHelpers.getStaticField(SendLogIntentService.class, "wakeLock");
        int held = wakeLock == null ? 0 : shadowOf(wakeLock).getTimesHeld();
        // Building the service runs only onCreate; onHandleIntent is called directly so that the
        // send finishes before the assertions.
        Robolectric.buildService(SendLogIntentService.class, intent).create().get().onHandleIntent(intent);
        // The wake lock is held once for the wait and send, and released after
        wakeLock = ReflectionHelpers.getStaticField(SendLogIntentService.class, "wakeLock");
        // getTimesHeld counts every acquire over the lock's life, so one delivery must add exactly
        // one.
        assertEquals(held + 1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void userLogsCarryTheTerminalCodeAndDescription()
    {
        // With a terminal registered, all three entries below go to userLogs.
        AppSettings.getInstance(application).registerTerminal("terminal-123");
        LogDispatcher.sendLogEntry(5, 2, application);
        LogDispatcher.sendLogEntryWithError(1, 3, new Exception("boom"), application);
        LogDispatcher.sendLogEntryWithMessage(9, 4, "to 2.0", application);
        deliverNextLog();
        deliverNextLog();
        deliverNextLog();
        assertEquals(3, standIn.server.userLogs.size());
        Map<String, String> first = standIn.server.userLogs.get(0);
        // Code 5 gives the description "Tracking app has launched.", and the second argument is
        // sent as RelatedCall.
        assertEquals("terminal-123|5|2|Tracking app has launched.", first.get("UserKey") + "|" + first.get("Code") + "|" + first.get("RelatedCall") + "|" + first.get("Description"));
        // An exception's message follows the code's text after one space: code 1 gives "Unexpected
        // error.", so "boom" makes "Unexpected error. boom".
        assertEquals("Unexpected error. boom", standIn.server.userLogs.get(1).get("Description"));
        // A message argument is appended the same way to the text of code 9.
        assertEquals("Application has been updated. to 2.0", standIn.server.userLogs.get(2).get("Description"));
        assertEquals(0, standIn.server.deviceLogs.size());
    }

    @Test
    public void nonUserEntriesAndEntriesWithoutTerminalAreDeviceLogs()
    {
        // A non-user entry keeps the given text as its description and is sent with ErrorCode 0
        // and its first argument as RelatedCall.
        LogDispatcher.sendNonUserLogEntry(7, "Unexpected error adding device: x", application);
        // No terminal is registered in this test, so this user entry goes as a device log carrying
        // the text of code 1.
        LogDispatcher.sendLogEntry(1, 8, application);
        deliverNextLog();
        deliverNextLog();
        assertEquals(0, standIn.server.userLogs.size());
        Map<String, String> first = standIn.server.deviceLogs.get(0);
        assertEquals("0|7|Unexpected error adding device: x", first.get("ErrorCode") + "|" + first.get("RelatedCall") + "|" + first.get("ErrorDescription"));
        assertEquals("Unexpected error.", standIn.server.deviceLogs.get(1).get("ErrorDescription"));
    }

    @Test
    public void nothingIsSentWithoutNetwork()
    {
        // With no active network the service logs a warning under the tag nWAY and sends nothing,
        // though deliverNextLog still sees the wake lock taken and released.
        shadowOf((ConnectivityManager)application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LogDispatcher.sendNonUserLogEntry(7, "lost", application);
        deliverNextLog();
        assertEquals(0, standIn.server.deviceLogs.size());
        assertTrue(ShadowLog.getLogsForTag("nWAY").stream().anyMatch(log -> log.type == Log.WARN && log.msg.contains("No network connection available!")));
    }

    @Test
    public void logWithLevelWritesUnderNwayForItsFourLevels()
    {
        // Clears earlier log output so only this test's lines are compared.
        ShadowLog.clear();
        // The second argument picks the level and the first is what gets written. "DEBUG- ",
        // "warning- ", "ERROR- " and "CRITICAL ERROR- " give DEBUG, WARN, ERROR and ERROR, while
        // "INFO- " and a bare "ERROR" write nothing under nWAY.
        LogDispatcher.logWithLevel("d", "DEBUG- ");
        LogDispatcher.logWithLevel("w", "warning- ");
        LogDispatcher.logWithLevel("e", "ERROR- ");
        LogDispatcher.logWithLevel("c", "CRITICAL ERROR- ");
        LogDispatcher.logWithLevel("i", "INFO- ");
        LogDispatcher.logWithLevel("x", "ERROR");
        StringBuilder written = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nWAY"))
            written.append(item.type).append(item.msg).append(' ');
        assertEquals(Log.DEBUG + "d " + Log.WARN + "w " + Log.ERROR + "e " + Log.ERROR + "c ", written.toString());
        // Code 73 has a text in LogMessages; code 2 has none and gives null.
        assertEquals("Tracking will/has stop.", LogMessages.getMessage(73));
        assertNull(LogMessages.getMessage(2));
    }

    @Test
    public void serviceStarterRestartsDevicePropertiesAndLogsTheCode()
    {
        AppSettings.getInstance(application).registerTerminal("terminal-123");
        // startServices starts DeviceProperties before sending the log, so that intent is taken
        // first and deliverNextLog then gets the log: the text of code 5 plus the given reason.
        ServiceStarter.startServices(application, 5, "Just Installed.");
        assertEquals(DeviceProperties.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
        deliverNextLog();
        assertEquals("Tracking app has launched. Just Installed.", standIn.server.userLogs.get(0).get("Description"));
    }
}
