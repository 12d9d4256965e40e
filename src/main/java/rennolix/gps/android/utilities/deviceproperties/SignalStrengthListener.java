package rennolix.gps.android.utilities.deviceproperties;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import rennolix.gps.android.utilities.log.LogDispatcher;

/**
 * * This listener will listen for any signal strength change. When:
 *
 * - Receives the new Data Network signal strength (if any).
 * - Set the value into static/global variable DeviceProperties.signalStrength.
 * - Unregister the listener.
 *
 * Time after time this listener will re-register and re-read the signal strength.
 */
class SignalStrengthListener extends PhoneStateListener {

    /**
     * Held only to reach the application context when unregistering.
     */
    final DeviceProperties service;

    SignalStrengthListener (DeviceProperties service) {
        this.service = service;
    }

    @Override
    public void onSignalStrengthChanged(int asu) {
        try {
            //Formula to convert ASU signal in dbm: dbm = -113 dBm + (2 * ASU)
            DeviceProperties.signalStrength = -113 + (2 * asu);

            TelephonyManager telephonyManager = (TelephonyManager)service.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Unregistering after one reading makes each registration yield a single sample.
            // LISTEN_NONE stops every event for this listener.
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);

            super.onSignalStrengthChanged(asu);
        } catch (Exception e) {
            LogDispatcher.logWithLevel("DeviceProperties.onSignalStrengthChanged unexpected error: "
                    + e.getMessage(),"ERROR- ");
        }
    }

    /**
     * - EVDO, CDMA (get dBm)
     * Get the signal strength as dBm (Int)
     *
     * - GSM (get ASU)
     * Get the signal strength as an asu value between 0..31, 99 is unknown
     * Values are:
     * 0 => (-113dBm or less)
     * 1 => (-111dBm)
     * 2...30 => (-109...-53dBm)
     * 31 => (-51dBm or greater)
     * 99 => not known or not detectable.
     */
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength ) {
        try {
            // GSM stores the raw ASU (0..31, or 99 for unknown).
            if(signalStrength.isGsm()){
                //No conversion needed if GSM type connection (values already returned on ASU)
                DeviceProperties.signalStrength = signalStrength.getGsmSignalStrength();
            }
            else {
                //If is a non GSM connection then take first the EvDo signal,
                //else take CDMA signal.
                //If signal available then is on dBm so convert it into ASU.
                int dbm = 0;
                // A value of zero or more counts as unavailable. EVDO takes precedence when both
                // EVDO and CDMA are negative.
                if (signalStrength.getEvdoDbm() < 0)
                    dbm = signalStrength.getEvdoDbm();
                else if (signalStrength.getCdmaDbm() < 0)
                    dbm = signalStrength.getCdmaDbm();

                // If neither reading is negative, the previous static value is left unchanged.
                if(dbm<0){
                    //Convert dbm to ASU
                    DeviceProperties.signalStrength =  Math.round((113f + dbm) / 2f);
                }
            }

            TelephonyManager telephonyManager = (TelephonyManager)service.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            telephonyManager.listen(this,PhoneStateListener.LISTEN_NONE);

            super.onSignalStrengthsChanged(signalStrength);
        } catch (Exception e) {
            LogDispatcher.logWithLevel("DeviceProperties.onSignalStrengthsChanged unexpected error: "
                    + e.getMessage(),"ERROR- ");
        }
    }
}
