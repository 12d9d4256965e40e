/*
 * Restarts the DeviceProperties service and then sends a log entry that carries the caller's code
 * and message.
 */
package rennolix.gps.android;

import android.content.Context;
import android.content.Intent;

import rennolix.gps.android.utilities.deviceproperties.DeviceProperties;
import rennolix.gps.android.utilities.log.LogDispatcher;

/**
 * (Re)starts the app's services and tells the server log why.
 */
public class ServiceStarter
{
    public static void startServices(Context context, int code, String message)
    {
        Intent deviceProperties = new Intent(context, DeviceProperties.class);
        // Stopping first means the start below begins the service afresh rather than only handing
        // another start command to an instance that is already running.
        context.stopService(deviceProperties);
        context.startService(deviceProperties);
        LogDispatcher.sendLogEntryWithMessage(code, 0, message, context);
    }
}
