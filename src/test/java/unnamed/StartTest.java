/*
 * Starts the MIDlet and checks that it opens on the lines view with three lines.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheLines() throws Exception {
        Session session = Emulator.session();
        assertEquals(Screen.LINES, session.screen.view);
        assertEquals(3, session.routes.getCount((short) -2));
    }
}
