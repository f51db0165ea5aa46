package unnamed;

import java.util.Vector;

/** A line of the network as read from the lines file, or a transfer when transfer is set. */
public final class Stop {
    public short number;
    public short stopIndex;
    public String name;
    public short count;
    public boolean continuation;
    public boolean wrapped;
    public boolean selectable;
    public byte iconIndex;
    public int dataOffset;
    /**
     * Bytes Timetable skips in the routes file to reach this line's stop lists.
     */
    public int routeOffset;
    public Time validFrom;
    public Time validTo;
    public boolean weekday;
    public boolean holiday;
    public boolean transfer;
    public short fromIndex;
    public short toIndex;
    public byte linkType;
    public Vector links;
}
