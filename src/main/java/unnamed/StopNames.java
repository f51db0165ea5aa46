package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/** The stop-name file: a count, then each stop's id and UTF-8 name. */
public final class StopNames {
    public Vector names;

    public StopNames(String path, ProgressListener listener) throws IOException {
        DataInputStream in = new DataInputStream((new ResourceReader()).open(path, listener));
        // Names are at most 255 bytes, their length being one unsigned byte.
        short count = in.readShort();
        names = new Vector();
        for (short i = 0; i < count; i++) {
            StopName stop = new StopName();
            stop.index = in.readShort();
            byte[] name = new byte[in.readUnsignedByte()];
            in.readFully(name);
            stop.name = CalendarUtils.decodeUtf8(name, 0, name.length);
            names.addElement(stop);
        }
        in.close();
    }

    /** Returns the position of the stop with this id, or -1 if there is none. */
    public short indexOf(short stopId) {
        // A linear search, so each lookup may pass over every stop.
        for (short i = 0; i < names.size(); i++) {
            if (((StopName) names.elementAt(i)).index == stopId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * position must come from indexOf; -1 makes elementAt throw.
     */
    public String nameOf(short position) {
        return ((StopName) names.elementAt(position)).name;
    }
}
