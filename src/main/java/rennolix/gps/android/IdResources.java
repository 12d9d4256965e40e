package rennolix.gps.android;

/**
 * The view ids WayDialog looks up, under the names of their R ids.
 */
public class IdResources
{
    public static final int WAYDialog_1_Root = R.id.WAYDialog_1_Root;
    public static final int WAYDialog_1_Image = R.id.WAYDialog_1_Image;
    public static final int WAYDialog_1_Text_1 = R.id.WAYDialog_1_Text_1;
    public static final int WAYDialog_1_Text_2 = R.id.WAYDialog_1_Text_2;
}
