/*
 * Builds intents for SendLogIntentService and starts that service so it can deliver log entries to
 * the server. It also writes to logcat through logWithLevel. The three user-log senders look up
 * the description in LogMessages by code and read the terminal code and server address from
 * AppSettings. The non-user sender passes the caller's text with code 0 and user key "0". Each
 * method swallows its exceptions, so logging never throws into callers. The extra keys used here
 * must match the ones SendLogIntentService.onHandleIntent reads.
 */
package rennolix.gps.android.utilities.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import rennolix.gps.android.settings.AppSettings;

/**
 * This class is used to send log entries to the server and to write to the local log.
 */
public class LogDispatcher {

    /** Send log entry to server */
    public static void sendLogEntry(int uniqueCode, int relatedCall, Context context) {
        try{
                Intent sendLogIntent = new Intent(context, SendLogIntentService.class);

                //Add parameters for SendLogIntentService
                sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.UNIQUE_CODE", uniqueCode);
                // LogMessages.getMessage returns null for a code that is not in its table, and in
                // that case this extra is null.
                sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.DESCRIPTION", LogMessages.getMessage(uniqueCode));
                sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.RELATED_CALL", relatedCall);

                sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.IS_USER_LOG", true);
                AppSettings  settings = AppSettings.getInstance(context);
                // The terminal code becomes USER_KEY. SendLogIntentService sends the entry as a
                // user log only when this key is longer than five characters, and otherwise as a
                // device log.
                sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.USER_KEY", settings.getTerminalCode());
                // The server address is sent as PARENT_KEY and is passed to sendUserLog alongside
                // the user key.
                sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.PARENT_KEY", settings.getServerAddress());

                context.startService(sendLogIntent);

        }catch (Exception ex){ }
    }

    /** Send log entry to server with error in description */
    public static void sendLogEntryWithError(int uniqueCode, int relatedCall, Exception ex, Context context) {
        try{
            Intent sendLogIntent = new Intent(context, SendLogIntentService.class);

            //Add parameters for SendLogIntentService
            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.UNIQUE_CODE", uniqueCode);
            // If building the combined text throws (for example ex is null), the fallback sends
            // just the coded description. A null ex.getMessage() is not an exception and is
            // appended as the text "null".
            try {
                sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.DESCRIPTION", LogMessages.getMessage(uniqueCode) + " " + ex.getMessage());
            } catch (Exception e) {
                sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.DESCRIPTION", LogMessages.getMessage(uniqueCode));
            }
            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.RELATED_CALL", relatedCall);

            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.IS_USER_LOG", true);
            AppSettings settings = AppSettings.getInstance(context);
            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.USER_KEY", settings.getTerminalCode());
            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.PARENT_KEY", settings.getServerAddress());

            context.startService(sendLogIntent);

        }catch (Exception ex1){ }
    }

    /** Send log entry to server with message in description */
    public static void sendLogEntryWithMessage(int uniqueCode, int relatedCall, String msgTxt, Context context) {
        try{
            Intent sendLogIntent = new Intent(context, SendLogIntentService.class);

            //Add parameters for SendLogIntentService
            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.UNIQUE_CODE", uniqueCode);
            try {
                // The caller's text is appended after one space. For code 1 with "timeout", the
                // result is "Unexpected error. timeout".
                sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.DESCRIPTION", LogMessages.getMessage(uniqueCode) + " " + msgTxt);
            } catch (Exception e) {
                sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.DESCRIPTION", LogMessages.getMessage(uniqueCode));
            }
            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.RELATED_CALL", relatedCall);

            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.IS_USER_LOG", true);
            AppSettings settings = AppSettings.getInstance(context);
            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.USER_KEY", settings.getTerminalCode());
            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.PARENT_KEY", settings.getServerAddress());

            context.startService(sendLogIntent);

        }catch (Exception ex) {}
    }

    /** Send a non user log*/
    public static void sendNonUserLogEntry(int relatedCall, String description, Context context) {
        try{
            Intent sendLogIntent = new Intent(context, SendLogIntentService.class);

            //Add parameters for SendLogIntentService
            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.RELATED_CALL", relatedCall);
            // The description is the caller's text as given, with no LogMessages lookup, because
            // this entry has no log code.
            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.DESCRIPTION", description);
            // IS_USER_LOG false routes the entry to sendDeviceLog whatever the user key holds.
            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.IS_USER_LOG", false);
            // Code 0 and user key "0" give the receiving service defined values. PARENT_KEY is not
            // set, so reading it yields null, and the device-log path does not use it.
            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.UNIQUE_CODE", 0);
            sendLogIntent.putExtra("pilaf45b.GPS.Android.Utilities.SendLogEntryService.USER_KEY", "0");

            context.startService(sendLogIntent);

        }catch (Exception ex) {}
    }

    /** Log text, with a log level. **/
    public static void logWithLevel(String logText, String logLevel) {
        try{
            String logTag = "nWAY";

            // Levels are matched ignoring case against the exact strings, including the trailing
            // dash and space. A level such as "INFO- " writes nothing, and at most one of the
            // three checks matches.
            if(logLevel.equalsIgnoreCase("DEBUG- ")) Log.d(logTag, logText);
            if(logLevel.equalsIgnoreCase("WARNING- ")) Log.w(logTag, logText);
            if(logLevel.equalsIgnoreCase("ERROR- ") || logLevel.equalsIgnoreCase("CRITICAL ERROR- ")) Log.e(logTag, logText);
        }catch (Exception ex){
        }
    }

}
