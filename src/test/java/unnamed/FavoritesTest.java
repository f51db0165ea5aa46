/*
 * Drives the favorites through key presses on the started MIDlet. Each test gets a new session and
 * a new in-memory record store, so no favorites carry from one test to the next. save opens a line
 * and a stop, stores the departures with #, and goes back to the lines. list opens the favorites
 * with the left soft key, and favorites reads back what session.favorites holds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Favorites saved, listed, opened, deleted and cleared by key presses, on a new record store each test. */
public class FavoritesTest {
    private Session session;
    private Screen screen;

    @Before
    public void start() throws Exception {
        // Emulator.session installs a new MemoryRecordStoreManager on each call.
        session = Emulator.session();
        screen = session.screen;
    }

    private void down(int rows) {
        for (int i = 0; i < rows; i++) {
            Emulator.press(screen, new int[] { Canvas.DOWN });
        }
    }

    /** Saves the stop at this row of the line at this row with #, then goes back to the lines. */
    private void save(int lineRow, int stopRow) throws Exception {
        // Counts rows from the cursor as it stands, so it relies on the previous save having
        // returned to the lines with the cursor on the first row.
        down(lineRow);
        Emulator.press(screen, new int[] { Canvas.FIRE });
        down(stopRow);
        Emulator.press(screen, new int[] { Canvas.FIRE });
        Emulator.waitFor(session, Screen.DEPARTURES);
        screen.keyPressed(Canvas.KEY_POUND);
        assertNotNull(screen.message);
        Emulator.paint(screen);
        // Right soft key twice: from the departures back to the stops, then from the stops to the
        // lines, as ScreenTest shows for each step.
        Emulator.press(screen, new int[] { Emulator.RIGHT_KEY, Emulator.RIGHT_KEY });
    }

    private void list() {
        Emulator.press(screen, new int[] { Emulator.LEFT_KEY });
        assertEquals(Screen.FAVORITES, screen.view);
        Emulator.paint(screen);
    }

    /** The listed favorites, each "label description" with its wrapped lines joined, in list order. */
    private Vector favorites() {
        Vector shown = new Vector();
        for (int i = 0; i < session.favorites.items.size(); i++) {
            ItemCell item = (ItemCell) session.favorites.items.elementAt(i);
            if (item.continuation) {
                // A continuation item is joined onto the last entry with a space, and it has no
                // label of its own.
                shown.setElementAt(shown.lastElement() + " " + item.text, shown.size() - 1);
            } else {
                // labels and items are read at the same index, so the two vectors run in parallel.
                shown.addElement(((LabelCell) session.favorites.labels.elementAt(i)).text + " " + item.text);
            }
        }
        return shown;
    }

    @Test
    public void saveTwoFavoritesAndListThem() throws Exception {
        save(0, 2);
        save(1, 1);
        list();
        assertEquals(2, favorites().size());
        // The line name "4 " plus the joining space gives the two spaces after 4.
        assertTrue(favorites().contains("4  Nemocnica (Hlavn\u00e1 stanica)"));
        assertTrue(favorites().contains("9  N\u00e1mestie SNP (Univerzita)"));
    }

    @Test
    public void openAFavoriteOntoItsDepartures() throws Exception {
        save(2, 3);
        list();
        Emulator.press(screen, new int[] { Canvas.FIRE });
        Emulator.waitFor(session, Screen.DEPARTURES);
        assertSame(session.routes.stops.elementAt(2), screen.line);
        assertEquals(0, screen.timetable.direction);
        assertEquals(3, screen.row);
        assertEquals(session.calendar.findDayIndex((short) 0, (byte) 0), screen.dayIndex);
        // The right soft key leaves the departures for the stops, with the cursor on the saved
        // stop's row 3.
        Emulator.press(screen, new int[] { Emulator.RIGHT_KEY });
        assertEquals(Screen.STOPS, screen.view);
        assertEquals(3, screen.cursor);
    }

    @Test
    public void deleteOneFavorite() throws Exception {
        save(0, 2);
        save(1, 1);
        list();
        Object first = favorites().elementAt(0);
        // In the favorites view the left soft key deletes the entry under the cursor, here the
        // first one.
        Emulator.press(screen, new int[] { Emulator.LEFT_KEY });
        assertEquals(1, favorites().size());
        assertFalse(favorites().contains(first));
    }

    @Test
    public void clearAndTheEmptiedList() throws Exception {
        save(0, 2);
        save(1, 1);
        list();
        // # in the favorites view empties the list.
        screen.keyPressed(Canvas.KEY_POUND);
        assertEquals(0, session.favorites.getCount((short) -2));
        // The left soft key and FIRE on an empty list, then a paint, must leave the view in place
        // without failing.
        Emulator.press(screen, new int[] { Emulator.LEFT_KEY, Canvas.FIRE });
        Emulator.paint(screen);
        assertEquals(Screen.FAVORITES, screen.view);
    }

    @Test
    public void theFavoritesWithNoStore() throws Exception {
        // With nothing saved, the list opens empty, and delete, FIRE and clear all keep it so.
        list();
        assertEquals(0, session.favorites.getCount((short) -2));
        Emulator.press(screen, new int[] { Emulator.LEFT_KEY, Canvas.FIRE });
        screen.keyPressed(Canvas.KEY_POUND);
        assertEquals(Screen.FAVORITES, screen.view);
        assertEquals(0, session.favorites.getCount((short) -2));
    }
}
