package unnamed;

/** A trip pattern of a line; enabled and offsets are indexed by 1-based column, slot 0 unused. */
public final class DayRule {
    public boolean[] enabled;
    /**
     * Minutes after the trip's first time, meaningful only where enabled is set.
     */
    public short[] offsets;
    public short routeIndex;
    public short column;
}
