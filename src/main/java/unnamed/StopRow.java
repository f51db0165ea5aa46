/*
 * Holds a stop row of a list: the stop id, its text and note, the lines it serves, and its layout
 * flags.
 */
package unnamed;

import java.util.Vector;

public final class StopRow {
    public short stopId;
    public String text;
    public String note;
    public Vector lines;
    public short column;
    public short lineCount;
    public short rowNumber;
    public boolean continuation;
    public boolean wrapped;
    public boolean highlighted;

    /**
     * Makes a shallow copy: the copy and the original share the lines vector, so a change to its
     * contents shows in both.
     */
    public StopRow copy() {
        StopRow row = new StopRow();
        row.stopId = stopId;
        row.text = text;
        row.note = note;
        row.lines = lines;
        row.column = column;
        row.lineCount = lineCount;
        row.rowNumber = rowNumber;
        row.continuation = continuation;
        row.wrapped = wrapped;
        row.highlighted = highlighted;
        return row;
    }
}
