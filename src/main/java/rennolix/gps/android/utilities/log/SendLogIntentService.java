/*
 * An IntentService that delivers one log entry per intent to the server through
 * WebServiceFunctions. It holds a partial wake lock throughout, and when Wi-Fi is enabled but no
 * network is connected, it also holds a Wi-Fi lock while polling for a connection. Both locks are
 * static singletons, created lazily, shared by every instance and released in the finally block.
 * User logs whose key is longer than five characters go through sendUserLog with the device
 * language and a local timestamp; every other entry goes through sendDeviceLog. When no connection
 * appears, the entry is only noted in logcat and is not stored.
 */
package rennolix.gps.android.utilities.log;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.Locale;

import rennolix.gps.android.utilities.DeviceUtils;
import rennolix.gps.android.utilities.network.WebServiceFunctions;
import rennolix.gps.android.utilities.xml.CodeTextResult;

public class SendLogIntentService extends IntentService {

    /**
     * Static volatile fields with synchronized getters make every handled intent use the same lock
     * objects.
     */
    private static volatile PowerManager.WakeLock wakeLock = null;
    private static volatile WifiManager.WifiLock wifiLock;

    public SendLogIntentService() {
        super("rennolix.gps.android.utilities.sendlog.SendLogIntentService");
    }


    synchronized private static PowerManager.WakeLock getWakeLock(Context context){
        if(wakeLock == null){
            //Get the system service
            PowerManager powerManager = (PowerManager)context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);

            PowerManager.WakeLock w = powerManager
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"rennolix.gps.android.utilities.sendlog.SendLogIntentService.WakeLock");
            // Reference counted, so each acquire needs its own release. This method only creates
            // the lock; onHandleIntent acquires it.
            w.setReferenceCounted(true);
            wakeLock = w;
        }
        return wakeLock;
    }


    /**
     * This returns null when Wi-Fi is disabled at the first call, and the lock stays uncreated
     * until a later call finds Wi-Fi enabled. onHandleIntent calls this only after checking
     * isWifiEnabled.
     */
    synchronized private static WifiManager.WifiLock getWifiLock(Context context){
        if(wifiLock == null){
            WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wifiManager.isWifiEnabled()) {
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "rennolix.gps.android.utilities.sendlog.SendLogIntentService.WifiLock");
                wifiLock.setReferenceCounted(true);
            }
        }

        return wifiLock;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The lock is acquired before any waiting, so the CPU stays awake through the polling
            // and the network call. It is reference counted, and the finally block releases this
            // one acquire.
            getWakeLock(this).acquire();

            WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);

            //If no network connection is available then wait for some time in order to reconnect.
            if(!DeviceUtils.isNetworkConnected(this) && wifiManager.isWifiEnabled()) {

                getWifiLock(this).acquire();

                // The loop runs for i = 1 to 9, so there are at most nine 2-second sleeps, about
                // 18 seconds, and it stops early once connected.
                for (int i = 1;i<10;i++){
                    Thread.sleep(2000); //Wait two seconds

                    if(DeviceUtils.isNetworkConnected(this))
                        break;
                }
            }


            //Send/Save log
            if(!DeviceUtils.isNetworkConnected(this)) {
                LogDispatcher.logWithLevel("SendLogIntentService.onHandleIntent No network connection available!", "WARNING- ");
            }
            else if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    //Get params from intent
                    int uniqueCode = bundle.getInt("pilaf45b.GPS.Android.Utilities.SendLogEntryService.UNIQUE_CODE");
                    int relatedCall = bundle.getInt("pilaf45b.GPS.Android.Utilities.SendLogEntryService.RELATED_CALL");
                    String description = bundle.getString("pilaf45b.GPS.Android.Utilities.SendLogEntryService.DESCRIPTION");
                    boolean isUserLog = bundle.getBoolean("pilaf45b.GPS.Android.Utilities.SendLogEntryService.IS_USER_LOG");
                    String userKey = bundle.getString("pilaf45b.GPS.Android.Utilities.SendLogEntryService.USER_KEY");
                    String parentKey = bundle.getString("pilaf45b.GPS.Android.Utilities.SendLogEntryService.PARENT_KEY");



                    //Log Results
                    CodeTextResult res = null;
                    // The length test uses the user key. The "0" sent by sendNonUserLogEntry has
                    // length 1, so such an entry would go to sendDeviceLog even without its false
                    // flag.
                    if(isUserLog && userKey.length()>5) {
                        String languageCode = "EN";
                        // If the locale lookup throws, the language falls back to "EN".
                        try { languageCode = Locale.getDefault().getLanguage(); } catch (Exception e){}

                        String localTimeStamp = "";
                        try { localTimeStamp = DeviceUtils.currentTimestamp(); } catch (Exception e){}

                        res = WebServiceFunctions.sendUserLog(userKey, parentKey, uniqueCode, relatedCall, description,languageCode, localTimeStamp);
                    }
                    else
                        res = WebServiceFunctions.sendDeviceLog(uniqueCode, relatedCall, description);

                    LogDispatcher.logWithLevel("SendLogIntentService.onHandleIntent res.CODE: " + res.code, "ERROR- ");
                }
                else
                    LogDispatcher.logWithLevel("SendLogIntentService.onHandleIntent no EXTRAS in intent. ","ERROR- ");
            }
            else
                LogDispatcher.logWithLevel("SendLogIntentService.onHandleIntent no intent (?). ","ERROR- ");
        }
        catch (Exception e) {
            LogDispatcher.logWithLevel("SendLogIntentService.onHandleIntent unexpected error: " + e.getMessage(), "ERROR- ");
        }
        finally {
            // The isHeld checks cover the paths where a lock was never acquired or never created.
            // Each release matches the single acquire made in this call.
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();

            if(wifiLock != null && wifiLock.isHeld()){
                wifiLock.release();
            }
        }
    }
}
