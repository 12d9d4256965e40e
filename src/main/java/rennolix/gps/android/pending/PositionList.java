package rennolix.gps.android.pending;

import java.util.ArrayList;

/**
 * The positions waiting to be sent.
 */
public class PositionList extends ArrayList<GpsPosition>
{
    public GpsPosition getPosition(int index)
    {
        return get(index);
    }
}
