/*
 * Runnable that hands its message string to WebServiceFunctions.migrateWayUser on whatever thread
 * runs it, catching any exception so the run ends without throwing.
 */
package rennolix.gps.android.d.a;

import android.content.Context;

import rennolix.gps.android.utilities.network.WebServiceFunctions;

public class MessageTask implements Runnable {

    Context context;

    String message;

    public MessageTask(String
                                 message, Context context){
        this.message = message;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            WebServiceFunctions.migrateWayUser(message);
        } catch (Exception e) {

        }

    }
}
