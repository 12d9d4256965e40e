/*
 * Two static helpers: one asks ConnectivityManager whether the active network is connected, and
 * the other formats the current local time as text.
 */
package rennolix.gps.android.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Network state and local time of the device.
 */
public class DeviceUtils
{
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // With no active network the call returns null, which counts as not connected.
        return network != null && network.isConnected();
    }

    public static String currentTimestamp()
    {
        // Locale.US keeps the digits ASCII whatever the device language. HH is the 24-hour clock,
        // so 3 pm prints as 15:00:00.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
