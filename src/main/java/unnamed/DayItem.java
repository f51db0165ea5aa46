package unnamed;

/** A calendar code: a day type when selected is set, a note shown beside a departure when enabled is set. */
public final class DayItem {
    public String code;
    public String description;
    public ImageUtil icon;
    public boolean selected;
    public boolean enabled;
    /**
     * The value passed to findDayIndex when this day is picked from the day list.
     */
    public byte dayNumber;
    public byte calendarOrder;
    public String name;
    public String shortName;
    public boolean special;
    public short width;
    public boolean highlighted;
    public boolean disabled;
    public DayItem next;
}
