/*
 * Background job for account creation. It builds a request from the entered name and code plus the
 * form's server address and device type, and sends it through WebServiceFunctions.createUser. If
 * that throws, it makes a CodeTextResult with code -1001 and the exception message. Either way it
 * posts the result to the handler from CreateAccountClickListener.
 */
package rennolix.gps.android.forms;

import android.os.Handler;
import android.os.Message;

import rennolix.gps.android.utilities.network.WebServiceFunctions;
import rennolix.gps.android.utilities.log.LogDispatcher;
import rennolix.gps.android.utilities.xml.CodeTextResult;
import rennolix.gps.android.utilities.xml.XmlFunctions;

class CreateAccountTask implements Runnable 
{
	final Create activity;
	Handler handler;
	String username;
	String password;

	public CreateAccountTask(Create activity, Handler handler, String username, String password)
	{
		this.activity = activity;
		this.handler = handler;
		this.username = username;
		this.password = password;
	}

    @Override
    public void run()
    {
        // Filled either by the web call or by the catch block before finally reads it.
        CodeTextResult result = null;

        // Request the common webservice for creating accounts
        try
        {
            // Do request
            String xml = XmlFunctions.buildUserRequest(this.username,this.password,this.activity.getServerUrl(),this.activity.getDeviceType());
            // Execute
            result = WebServiceFunctions.createUser(xml);
        }
        catch (Exception ex)
        {
            // -1001 is the code CreateAccountHandler treats as a communications failure, showing a
            // fixed contact hint.
            result = new CodeTextResult();
            result.code = -1001;
            try
            {
                result.text = ex.getMessage();
            }
            catch (Exception ex2)
            {
                // no need to trace this
            }
            // Let the log have the error
            LogDispatcher.logWithLevel("WAYNewUserForm.unexpected error: " + ex.getMessage(), "CRITICAL ERROR- ");
        }
        finally
        {
            // Send results
            final Message msg = this.handler.obtainMessage();
            // The code goes in arg1 for the handler's switch and the whole result in obj for its
            // text; sendMessage hands it to the UI thread.
            msg.arg1 = result.code;
            msg.obj = result;
            this.handler.sendMessage(msg);
        }
    }
}
