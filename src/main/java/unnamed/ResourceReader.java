/*
 * Copies a jar resource into a byte array and returns a stream over that copy. It reads in chunks
 * of up to 1024 bytes and ticks the listener once per chunk.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a whole resource of the MIDlet jar into memory. */
public final class ResourceReader {

    public ByteArrayInputStream open(String path, ProgressListener listener) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream in = getClass().getResourceAsStream(path);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
                if (listener != null) {
                    // The listener gets one tick per read call that returned bytes, not one per
                    // byte.
                    listener.advance(1);
                }
            }
            in.close();
        } catch (IOException e) {
            // I/O failures become unchecked errors that carry the path, so callers need not handle
            // IOException.
            throw new RuntimeException(path + ": " + e.getMessage());
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }
}
