/*
 * Pairs a text with a width; TimeTableView shows the text as each trip time.
 */
package unnamed;

public final class DateValue {
    public String text;
    public short width;

    public DateValue(String text, short width) {
        this.text = text;
        this.width = width;
    }
}
