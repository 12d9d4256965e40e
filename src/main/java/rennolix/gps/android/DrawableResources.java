package rennolix.gps.android;

/**
 * The drawables WayDialog shows, under the names of their R ids.
 */
public class DrawableResources
{
    public static final int info = R.drawable.info;
    public static final int warning = R.drawable.warning;
    public static final int error = R.drawable.error;
}
