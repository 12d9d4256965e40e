/*
 * An IntentService that, for each intent it handles, does two things: it registers a listener for
 * signal-strength changes, and it reads the battery level from the sticky battery broadcast. Both
 * values are published through public static fields that other code reads. SignalStrengthListener
 * writes signalStrength and unregisters itself after one callback, so each handled intent gives
 * one fresh signal reading. Errors are written to logcat through LogDispatcher and are not thrown.
 */
package rennolix.gps.android.utilities.deviceproperties;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import rennolix.gps.android.utilities.log.LogDispatcher;

public class DeviceProperties extends IntentService {

    /**
     * A single listener instance is reused across intents and holds this service so its callbacks
     * can reach the application context for TelephonyManager.
     */
    private PhoneStateListener phoneListener = new SignalStrengthListener(this);

    /**
     * Raw EXTRA_LEVEL from the battery broadcast, or -1 when that extra is absent, and 0 before
     * the first read.
     */
    public static  int batteryLevel;

    /**
     * Depending on which listener callback fires, this holds either dBm (-113 + 2 * asu) or an ASU
     * value.
     */
    public static int signalStrength;

    public DeviceProperties() {
        super("smway.android.Utilities.GPS.DeviceProperties");
    }

    public DeviceProperties(String name, Context context) {
        super(name);
    }



    private void startPhoneStateListener(){
        try {

            TelephonyManager telephonyManager = (TelephonyManager)getApplicationContext()
                    .getSystemService(TELEPHONY_SERVICE);

            // Only registers the listener; the value arrives later in a listener callback, which
            // then calls listen with LISTEN_NONE.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        } catch (Exception e) {
            LogDispatcher.logWithLevel("DeviceProperties.StartPhoneStatusListener unexpected error: "
                    + e.getMessage(), "ERROR- ");
        }
    }



    private void readBatteryLevel() {
        try {

            ContextWrapper contextWrapper = new ContextWrapper(this);

            //ACTION_BATTERY_CHANGED: this is a sticky intent.
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver returns the current sticky intent without registering anything, so
            // there is nothing to unregister.
            Intent batteryStatus = contextWrapper.registerReceiver(null, batteryFilter);

            batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        } catch (Exception e) {
            LogDispatcher.logWithLevel("DeviceProperties.GetBatteryLevel unexpected error: "
                    + e.getMessage(), "ERROR- ");
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            startPhoneStateListener();

            readBatteryLevel();
        } catch (Exception e) {
            LogDispatcher.logWithLevel("DeviceProperties.onHandleIntent unexpected error: "
                    + e.getMessage(),"ERROR- ");
        }
    }
}
