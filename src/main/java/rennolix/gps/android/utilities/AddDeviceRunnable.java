/*
 * Carries the account details onto a worker thread, builds the group request XML from them and
 * sends it to either the auto-link or the link call of WebServiceFunctions. Success and failure
 * alike end in a CodeTextResult. That result goes back in obj, with its code copied to arg1 so the
 * handler can branch without casting.
 */
package rennolix.gps.android.utilities;

import android.os.Handler;
import android.os.Message;

import rennolix.gps.android.utilities.log.LogDispatcher;
import rennolix.gps.android.utilities.network.WebServiceFunctions;
import rennolix.gps.android.utilities.xml.CodeTextResult;
import rennolix.gps.android.utilities.xml.XmlFunctions;

/**
 * Runs on a worker thread and posts one message to the handler, with arg1 set to the result code.
 */
public class AddDeviceRunnable implements Runnable
{
    final Handler handler;
    final String accountName;
    final String accountCode;
    final String deviceType;
    final String serverUrl;
    final boolean autoLink;

    public AddDeviceRunnable(Handler handler, String accountName, String accountCode, String deviceType, String serverUrl, boolean autoLink)
    {
        this.handler = handler;
        this.accountName = accountName;
        this.accountCode = accountCode;
        this.deviceType = deviceType;
        this.serverUrl = serverUrl;
        this.autoLink = autoLink;
    }

    @Override
    public void run()
    {
        CodeTextResult result = null;

        // Request the common webservice for linking devices
        try
        {
            // The builder takes the server url before the account code, an order that differs from
            // this constructor's, so both calls must be kept in step.
            String xml = XmlFunctions.buildGroupRequest(this.accountName, this.serverUrl, this.accountCode, this.deviceType);
            result = this.autoLink ? WebServiceFunctions.autoLinkDevice(xml) : WebServiceFunctions.linkDevice(xml);
        }
        catch (Exception ex)
        {
            // Any exception, including one thrown while building the XML, becomes code -1001 with
            // the exception's message as text. The caller then sees a failure code instead of the
            // worker dying silently.
            result = new CodeTextResult();
            result.code = -1001;
            result.text = ex.getMessage();
            LogDispatcher.logWithLevel("AddDevice.unexpected error: " + ex.getMessage(), "CRITICAL ERROR- ");
        }
        finally
        {
            // Send results
            final Message msg = this.handler.obtainMessage();
            msg.arg1 = result.code;
            msg.obj = result;
            // Sending from finally means the handler hears back on every path, so a caller waiting
            // on it is not left waiting.
            this.handler.sendMessage(msg);
        }
    }
}
