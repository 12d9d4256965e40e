package rennolix.gps.android;

/**
 * The layouts WayDialog inflates, under the names of their R ids.
 */
public class LayoutResources
{
    public static final int waydialog_1 = R.layout.waydialog_1;
}
