/*
 * An immutable record of one position fix: its source, its time as a number and as text, its
 * coordinates and altitude, and how it was measured. The constructor fixes every value and nothing
 * changes it afterwards, so a queued position stays as it was captured.
 */
package rennolix.gps.android.pending;

/**
 * One captured position, as it is sent to the server.
 */
public class GpsPosition
{
    private final String source;
    private final long time;
    /**
     * The time is kept both as a number and as ready-made text, and the constructor does not check
     * that the two agree.
     */
    private final String formattedTime;
    private final double longitude;
    private final double latitude;
    private final double altitude;
    private final float speed;
    private final float quality;
    private final int satellites;
    private final float bearing;

    /**
     * Longitude again comes before latitude. Speed and quality are adjacent floats, and satellites
     * sits between them and bearing, so the argument order must be kept exactly, because the
     * compiler cannot catch swapped floats or doubles.
     */
    public GpsPosition(String source, long time, String formattedTime, double longitude, double latitude, double altitude, float speed, float quality, int satellites, float bearing)
    {
        this.source = source;
        this.time = time;
        this.formattedTime = formattedTime;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.speed = speed;
        this.quality = quality;
        this.satellites = satellites;
        this.bearing = bearing;
    }

    public String getSource() { return source; }
    public long getTime() { return time; }
    public String getFormattedTime() { return formattedTime; }
    public double getLongitude() { return longitude; }
    public double getLatitude() { return latitude; }
    public double getAltitude() { return altitude; }
    public float getSpeed() { return speed; }
    public float getQuality() { return quality; }
    public int getSatellites() { return satellites; }
    public float getBearing() { return bearing; }
}
