/*
 * Plain holder of one set of settings whose public fields start with fixed defaults: both
 * intervals at 30, a window from "0:00" to "23:59", and an empty terminal and url.
 */
package rennolix.gps.android.d;

public class SettingsData
{
    public String terminal = "";
    public int captureMethod = 0;
    public int captureInterval = 30;
    public int sendingInterval = 30;
    public String startTime = "0:00";
    public String endTime = "23:59";
    public String url = "";
}
