/*
 * A static table that maps numeric log codes to English descriptions, filled once when the class
 * loads. LogDispatcher looks up the description for an entry's code here before sending it.
 * Several codes share the same text: 5, 7 and 10 give "Tracking app has launched.", and 25 and 26
 * both give "SMS command received.".
 */
package rennolix.gps.android.utilities.log;

import java.util.Hashtable;

/**
 * Descriptions of the log codes used by the app.
 */
public class LogMessages {

    /**
     * A raw Hashtable whose keys are autoboxed Integers. getMessage also autoboxes its int
     * argument, so the keys compare equal.
     */
    static Hashtable messages;

    static {
        messages = new Hashtable();

        messages.put(1, "Unexpected error.");

        messages.put(5, "Tracking app has launched.");
        messages.put(6, "Trial period has ended for device.");
        messages.put(7, "Tracking app has launched.");
        messages.put(9, "Application has been updated.");
        messages.put(10, "Tracking app has launched.");
        messages.put(20, "Tracking app has NOT launched correctly.");
        messages.put(21, "An error has ocurried while launching update settings process.");
        messages.put(22, "An error has ocurried while launching tracking process.");
        messages.put(23, "An error has ocurried while launching geocode process.");
        messages.put(25, "SMS command received.");
        messages.put(26, "SMS command received.");
        messages.put(50, "Tracking app settings correctly updated.");
        messages.put(60, "An error has ocurried while trying to update the app settings.");
        messages.put(70, "An error has ocurried while sending location to server.");
        messages.put(71, "Location Services.");
        messages.put(72, "Unable to get device location. GPS Time Out.");

        messages.put(73, "Tracking will/has stop.");

        messages.put(74, "Tracking Error.");

        messages.put(61, "Error on settings database.");
        messages.put(80, "Error geocoding address.");
        messages.put(90, "Error on dummy database.");
        messages.put(100, "Locations database error.");
        messages.put(110, "Locations addresses database error.");

        messages.put(200, "Application checker has been uninstalled!");

        messages.put(300, "User has tapped the app to trigger an alert!");
    }


    public static String getMessage(int code){

        String message = "";
        try {
            // A code that is not in the table, such as 2, returns null. Callers that concatenate
            // the result then produce the text "null".
            message = (String)messages.get(code);
        }
        catch (Exception ex){}

        return message;
    }

}
