/*
 * Robolectric tests of DeviceProperties. startService runs the service's intent work on the test
 * thread and returns the signal listener that the service registered with the shadow
 * TelephonyManager. Each test then feeds that listener readings and checks the static fields
 * DeviceProperties writes. The battery level is read from the sticky battery broadcast on each
 * run, and the listener stops listening after a reading.
 */
package rennolix.gps.android.utilities.deviceproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DevicePropertiesTest
{
    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony = shadowOf((TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE));

    private PhoneStateListener startService()
    {
        Intent intent = new Intent(application, DeviceProperties.class);
        // Building the service runs only onCreate, so onHandleIntent is called directly to finish
        // the work before the assertions below.
        Robolectric.buildService(DeviceProperties.class, intent).create().get().onHandleIntent(intent);
        // The service must register for signal strengths only, and with a SignalStrengthListener,
        // so that the later tests can drive that listener.
        assertEquals(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, telephony.getEventFlags());
        assertTrue(telephony.getListener() instanceof SignalStrengthListener);
        return telephony.getListener();
    }

    /**
     * Only the four getters read in these tests are overridden; the arguments are the GSM flag,
     * GSM ASU, EVDO dBm and CDMA dBm.
     */
    private static SignalStrength reading(boolean gsm, int gsmAsu, int evdoDbm, int cdmaDbm)
    {
        return new SignalStrength()
        {
            @Override public boolean isGsm() { return gsm; }
            @Override public int getGsmSignalStrength() { return gsmAsu; }
            @Override public int getEvdoDbm() { return evdoDbm; }
            @Override public int getCdmaDbm() { return cdmaDbm; }
        };
    }

    @Test
    public void batteryLevelComesFromTheStickyIntent()
    {
        // A battery intent without EXTRA_LEVEL gives batteryLevel -1; the second sticky broadcast
        // replaces the first, and the next run reads 42 from it.
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        startService();
        assertEquals(-1, DeviceProperties.batteryLevel);
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        startService();
        assertEquals(42, DeviceProperties.batteryLevel);
    }

    @Test
    public void asuReadingIsConvertedToDbmAndTheListenerUnregisters()
    {
        // An ASU of 10 gives -93, which is 2 × 10 − 113, the usual GSM ASU-to-dBm rule.
        startService().onSignalStrengthChanged(10);
        assertEquals(-93, DeviceProperties.signalStrength);
        assertEquals(PhoneStateListener.LISTEN_NONE, telephony.getEventFlags());
    }

    @Test
    public void signalStrengthsKeepGsmAsuAndConvertEvdoOrCdmaDbm()
    {
        PhoneStateListener listener = startService();
        // A GSM reading keeps its ASU of 17 as it is, whatever the other two values are.
        listener.onSignalStrengthsChanged(reading(true, 17, -70, -70));
        assertEquals(17, DeviceProperties.signalStrength);
        // Listening stops after the first reading, yet the calls below still update the field
        // because they invoke the listener directly.
        assertEquals(PhoneStateListener.LISTEN_NONE, telephony.getEventFlags());
        // Without GSM, a nonzero EVDO value is used: -91 gives 11, matching (−91 + 113) / 2, and
        // the CDMA value -60 plays no part.
        listener.onSignalStrengthsChanged(reading(false, 0, -91, -60));
        assertEquals(11, DeviceProperties.signalStrength);
        // With EVDO at 0 the CDMA dBm is used: -100 gives 7, since (−100 + 113) / 2 = 6.5 is taken
        // upward.
        listener.onSignalStrengthsChanged(reading(false, 0, 0, -100));
        assertEquals(7, DeviceProperties.signalStrength);
        // With both dBm values 0 the value stays at the earlier 7.
        listener.onSignalStrengthsChanged(reading(false, 0, 0, 0));
        assertEquals(7, DeviceProperties.signalStrength);
    }
}
