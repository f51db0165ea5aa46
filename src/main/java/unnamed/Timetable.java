/*
 * Reads one line's entry from the route file. It reads the stop ids of both directions and keeps
 * only the chosen one as rows, naming each row through StopNames. Then it reads every trip pattern
 * with each stop's minute offset, and then it serves the rows to the list screen. spanOf groups a
 * head row with the continuation rows that follow it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The stops of one line in one direction, with every trip pattern of the line. */
public final class Timetable extends ListSource {
    public Vector rows;
    public Vector rules;
    public byte direction;
    public byte mode;

    public Timetable(String path, Stop line, byte direction, StopNames names, ProgressListener listener) throws IOException {
        DataInputStream in = new DataInputStream((new ResourceReader()).open(path, listener));
        // routeOffset is the line's byte position in the file, so reading starts at its entry.
        in.skipBytes(line.routeOffset);
        this.direction = direction;
        rows = new Vector();
        short[] stopCounts = new short[2];
        for (byte side = 0; side < 2; side++) {
            stopCounts[side] = (short) in.readUnsignedByte();
            for (short i = 0; i < stopCounts[side]; i++) {
                short stopId = in.readShort();
                // The other direction's stop ids are still read, to keep the stream aligned.
                if (side == direction) {
                    StopRow row = new StopRow();
                    row.stopId = stopId;
                    row.text = names.nameOf(names.indexOf(stopId));
                    // column holds the 0-based position within the direction.
                    row.column = i;
                    row.lineCount = 1;
                    rows.addElement(row);
                }
            }
        }
        rules = new Vector();
        short ruleCount = (short) in.readUnsignedByte();
        for (short r = 0; r < ruleCount; r++) {
            DayRule rule = new DayRule();
            byte side = in.readByte();
            rule.routeIndex = in.readShort();
            rule.column = (short) in.readUnsignedByte();
            // The arrays have one slot more than there are rows, for 1-based columns; a rule of
            // the other direction keeps all false and 0.
            rule.enabled = new boolean[rows.size() + 1];
            rule.offsets = new short[rows.size() + 1];
            // one byte a stop of the rule's direction: minutes after the trip's first time, 255 where it does not stop
            for (short column = 1; column <= stopCounts[side]; column++) {
                short minutes = (short) in.readUnsignedByte();
                if (side == direction && minutes != 255) {
                    rule.enabled[column] = true;
                    rule.offsets[column] = minutes;
                }
            }
            rules.addElement(rule);
        }
        in.close();
    }

    /** Returns the rows that the head row at index spans: itself and the continuation rows after it. */
    public short spanOf(short index) {
        short span = 1;
        // For example, if rows 4 and 5 are continuations and row 6 is not, spanOf(3) returns 3.
        while (index + span < rows.size() && ((StopRow) rows.elementAt(index + span)).continuation) {
            span++;
        }
        return span;
    }

    public short getCount(short index) {
        // -2 asks for the number of rows; any other index returns that row's lineCount, which the
        // constructor sets to 1.
        if (index == -2) {
            return (short) rows.size();
        }
        return ((StopRow) rows.elementAt(index)).lineCount;
    }

    public void drawItem(Graphics graphics, int x, int y, short index, byte align, boolean selected) {
        graphics.setFont(CalendarUtils.softKeyFont);
        graphics.drawString(((StopRow) rows.elementAt(index)).text, x, y + 1, Graphics.TOP | Graphics.LEFT);
    }
}
