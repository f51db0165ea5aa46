/*
 * Serves a built trip to the list screen. rows and times are parallel vectors, and row i's stop
 * name is drawn beside time i.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The stops of one trip with the time at each, as built by SaveRequest.buildTimeRows. */
public final class TimeTableView extends ListSource {
    public short rowCount;
    public Vector rows;
    public Vector times;

    public short getCount(short index) {
        // Ignores index, so the -2 count query and any other index both return the row count.
        return (short) rows.size();
    }

    public void drawItem(Graphics graphics, int x, int y, short index, byte align, boolean selected) {
        graphics.setFont(CalendarUtils.softKeyFont);
        graphics.drawString(((StopRow) rows.elementAt(index)).text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        // Right-aligned at scrollX, which Screen.paint sets to the screen width.
        graphics.drawString(((DateValue) times.elementAt(index)).text, x + CalendarUtils.scrollX - 4, y + 1, Graphics.TOP | Graphics.RIGHT);
    }
}
