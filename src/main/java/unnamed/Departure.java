/*
 * Holds one departure's time fields, a rule index, and the notes drawn beside its minute.
 */
package unnamed;

import java.util.Vector;

public final class Departure {
    public short dayRuleIndex;
    public byte period;
    public byte hour;
    public byte minute;
    public byte baseHour;
    public byte baseMinute;
    public Vector items;
    public Vector highlights;
}
