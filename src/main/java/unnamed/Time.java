/*
 * A calendar date as day, month and year, used for Stop's validity bounds.
 */
package unnamed;

public final class Time {
    public byte day;
    public byte month;
    public short year;

    public Time(byte day, byte month, short year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }
}
