/*
 * Robolectric tests that call WebServiceFunctions over HTTPS against the in-memory server of
 * StandInRule, checking both the returned result and what the server stored. Each test starts from
 * createAccount, which registers one account and keeps the terminal key the server returns.
 * Results carry 0 on success. Failures are negative: -1 for a duplicate account or unknown
 * terminal, -2 for a wrong code, -3 for an unknown account and -1003 when the server can't be
 * reached.
 */
package rennolix.gps.android.utilities.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Map;

import rennolix.gps.android.StandInRule;
import rennolix.gps.android.d.a.MessageTask;
import rennolix.gps.android.pending.Coordinate;
import rennolix.gps.android.pending.GpsPosition;
import rennolix.gps.android.pending.PositionList;
import rennolix.gps.android.utilities.xml.CodeTextResult;
import rennolix.gps.android.utilities.xml.InitGPSDeviceResult;
import rennolix.gps.android.utilities.xml.XmlFunctions;

@RunWith(RobolectricTestRunner.class)
public class WebServiceFunctionsTest
{
    @Rule public final StandInRule standIn = new StandInRule();

    private String terminal;

    @Before
    public void createAccount()
    {
        // buildUserRequest takes the account name, password, device name and platform; on success
        // the result text is the new terminal key.
        CodeTextResult created = WebServiceFunctions.createUser(XmlFunctions.buildUserRequest("ann@example.org", "s3cret", "device", "Android"));
        assertEquals(0, created.code);
        terminal = created.text;
    }

    @Test
    public void createUserKeepsTheAccountOnce()
    {
        assertEquals("s3cret", standIn.server.accounts.get("ann@example.org"));
        assertEquals("ann@example.org", standIn.server.terminals.get(terminal));
        // A second create for the same name fails with -1 and leaves the first password in place.
        CodeTextResult again = WebServiceFunctions.createUser(XmlFunctions.buildUserRequest("ann@example.org", "other", "device", "Android"));
        assertEquals(-1, again.code);
        assertTrue(again.text.contains("already exists"));
    }

    @Test
    public void linkDeviceChecksAccountAndCode()
    {
        // buildGroupRequest puts the account name first and the account's password third, and the
        // server compares that value with the stored password, so a wrong one gives -2 and an
        // unknown account -3.
        CodeTextResult linked = WebServiceFunctions.linkDevice(XmlFunctions.buildGroupRequest("ann@example.org", "url", "s3cret", "Android"));
        assertEquals(0, linked.code);
        assertEquals("ann@example.org", standIn.server.terminals.get(linked.text));
        assertEquals(-2, WebServiceFunctions.linkDevice(XmlFunctions.buildGroupRequest("ann@example.org", "url", "wrong", "Android")).code);
        assertEquals(-3, WebServiceFunctions.linkDevice(XmlFunctions.buildGroupRequest("bob@example.org", "url", "s3cret", "Android")).code);
    }

    @Test
    public void autoLinkDevice()
    {
        // The auto variant sends the same request under its own operation and also returns a new
        // terminal key for the account.
        CodeTextResult linked = WebServiceFunctions.autoLinkDevice(XmlFunctions.buildGroupRequest("ann@example.org", "url", "s3cret", "Android"));
        assertEquals(0, linked.code);
        assertEquals("ann@example.org", standIn.server.terminals.get(linked.text));
    }

    @Test
    public void getUserSettingsParsesTheFields()
    {
        // The seven pipe-separated fields map to the settings number, the first, second and third
        // settings, two fields not read here, and the extra setting last.
        standIn.server.settings.put(terminal, "4|60|120|8:00|18:00|1|7");
        InitGPSDeviceResult settings = WebServiceFunctions.getUserSettings(terminal);
        assertEquals(0, settings.code);
        assertEquals(4, settings.settingsNumber);
        assertEquals("60", settings.firstSetting);
        assertEquals("120", settings.secondSetting);
        assertEquals("8:00", settings.thirdSetting);
        assertEquals("7", settings.extraSetting);
        // An unknown terminal key gives -1.
        assertEquals(-1, WebServiceFunctions.getUserSettings("unknown").code);
    }

    @Test
    public void trackGpsPositionsAndAddressesAreKept()
    {
        PositionList positions = new PositionList();
        // The fourth argument is stored as LA, as the second position's -3.8 shows; the result
        // text is the number of P elements the server kept.
        positions.add(new GpsPosition("GPS", 1000L, "2026-12-16 10:00:00", -3.7, 40.4, 650, 12.5f, 5f, 8, 90f));
        positions.add(new GpsPosition("NET", 2000L, "2026-12-16 10:01:00", -3.8, 40.5, 651, 0f, 30f, 0, 0f));
        CodeTextResult tracked = WebServiceFunctions.trackGpsPositions(XmlFunctions.buildFixListXml(positions, null), terminal);
        assertEquals(0, tracked.code);
        assertEquals("2", tracked.text);
        // An address update appends another P to the same terminal's track, so it lands at index 2
        // after the two positions; the & survives escaping on both sides.
        CodeTextResult address = WebServiceFunctions.updateTracksAddress(XmlFunctions.buildPlaceXml(new Coordinate(-3.7, 40.4, "Gran Vía 1 & 2, Madrid", 1000L)), terminal);
        assertEquals("1", address.text);
        assertEquals("-3.8", standIn.server.tracks.get(terminal).get(1).get("LA"));
        assertEquals("Gran Vía 1 & 2, Madrid", standIn.server.tracks.get(terminal).get(2).get("AD"));
        // Even an empty list is refused with -1 when the terminal is unknown.
        assertEquals(-1, WebServiceFunctions.trackGpsPositions("<PS></PS>", "unknown").code);
    }

    @Test
    public void logsAreKeptWithTheirFields()
    {
        // sendUserLog takes the terminal, account key, code, related call, description, language
        // and local time; the markup characters in both descriptions must come back unchanged.
        assertEquals(0, WebServiceFunctions.sendUserLog(terminal, "account", 5, 3, "Tracking <started>", "en", "2026-12-16 10:00:00").code);
        assertEquals(0, WebServiceFunctions.sendDeviceLog(1, 2, "device & log").code);
        Map<String, String> userLog = standIn.server.userLogs.get(0);
        assertEquals(terminal, userLog.get("UserKey"));
        assertEquals("account", userLog.get("AccountKey"));
        assertEquals("5", userLog.get("Code"));
        assertEquals("3", userLog.get("RelatedCall"));
        assertEquals("Tracking <started>", userLog.get("Description"));
        assertEquals("2026-12-16 10:00:00", userLog.get("LocalDatetime"));
        Map<String, String> deviceLog = standIn.server.deviceLogs.get(0);
        assertEquals("1", deviceLog.get("ErrorCode"));
        assertEquals("2", deviceLog.get("RelatedCall"));
        assertEquals("device & log", deviceLog.get("ErrorDescription"));
    }

    @Test
    public void migrateWayUserDirectlyAndThroughMessageTask() throws Exception
    {
        // An unknown terminal is refused with -1.
        assertEquals(-1, WebServiceFunctions.migrateWayUser("unknown").code);
        Context context = RuntimeEnvironment.getApplication();
        // MessageTask performs the migration for the given terminal on its own thread; join waits
        // up to 10 seconds before the server's migrated set is checked.
        Thread task = new Thread(new MessageTask(terminal, context));
        task.start();
        task.join(10000);
        assertTrue(standIn.server.migrated.contains(terminal));
    }

    @Test
    public void downloadUrlKeepsTheBytesAndLines()
    {
        // CR LF, a lone LF, 0xFF and a zero byte must all come back byte for byte, so the download
        // applies no line-ending or charset conversion.
        byte[] news = {'a', '\r', '\n', 'b', '\n', (byte)0xFF, 0};
        standIn.server.files.put("/news.bin", news);
        assertArrayEquals(news, WebServiceFunctions.downloadUrl("https://api.tracking.example/news.bin"));
        // A path the server has no file for gets status 404, and downloadUrl returns null.
        assertNull(WebServiceFunctions.downloadUrl("https://api.tracking.example/missing.txt"));
    }

    @Test
    public void unreachableServerGivesMinus1003() throws Exception
    {
        int closedPort;
        // Closing the socket frees the port, so nothing listens there and a connection to it is
        // refused.
        try (ServerSocket socket = new ServerSocket(0))
        {
            closedPort = socket.getLocalPort();
        }
        // Pointing the HTTPS proxy port at the closed port makes each call below fail to connect.
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        CodeTextResult result = WebServiceFunctions.linkDevice(XmlFunctions.buildGroupRequest("ann@example.org", "url", "s3cret", "Android"));
        // linkDevice and getUserSettings both report the failure as a -1003 result rather than
        // throwing.
        assertEquals(-1003, result.code);
        assertTrue(result.text.startsWith("Error on Internet connection to server."));
        assertEquals(-1003, WebServiceFunctions.getUserSettings(terminal).code);
    }
}
