/*
 * An immutable value that holds a longitude, a latitude, an address text and a time as a long. The
 * constructor sets every field once, and they are only read back through getters.
 */
package rennolix.gps.android.pending;

/**
 * A place: a position with its address.
 */
public class Coordinate
{
    private final double longitude;
    private final double latitude;
    private final String address;
    private final long time;

    /**
     * Longitude comes before latitude here, so swapped arguments still compile and go unnoticed.
     */
    public Coordinate(double longitude, double latitude, String address, long time)
    {
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
        this.time = time;
    }

    public double getLongitude() { return longitude; }
    public double getLatitude() { return latitude; }
    public String getAddress() { return address; }
    public long getTime() { return time; }
}
