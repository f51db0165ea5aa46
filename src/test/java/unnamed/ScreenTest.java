package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The screens driven by key presses as a user would, on line 4. */
public class ScreenTest {
    private Session session;
    private Screen screen;

    @Before
    public void start() throws Exception {
        session = Emulator.session();
        screen = session.screen;
    }

    private String firstRow() {
        // The first row of the shown timetable, which changes with the direction.
        return ((StopRow) screen.timetable.rows.elementAt(0)).text;
    }

    /** Opens line 4 and the departures at Nemocnica, its third stop, for today. */
    private void openDepartures() throws Exception {
        Emulator.press(screen, new int[] { Canvas.FIRE, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE });
        Emulator.waitFor(session, Screen.DEPARTURES);
        Emulator.paint(screen);
    }

    /** Picks the day at this row of the days list. */
    private void pickDay(int row) throws Exception {
        // The left soft key opens the days list; DOWN presses count from its top, and FIRE picks
        // the day and reloads the departures.
        Emulator.press(screen, new int[] { Emulator.LEFT_KEY });
        for (int i = 0; i < row; i++) {
            Emulator.press(screen, new int[] { Canvas.DOWN });
        }
        Emulator.press(screen, new int[] { Canvas.FIRE });
        Emulator.waitFor(session, Screen.DEPARTURES);
        Emulator.paint(screen);
    }

    @Test
    public void openALineAndSwitchItsDirection() {
        Emulator.press(screen, new int[] { Canvas.DOWN, Canvas.UP, Canvas.FIRE });
        assertEquals(Screen.STOPS, screen.view);
        assertEquals("Hlavn\u00e1 stanica", firstRow());
        // On the stops view the left soft key switches to direction 1.
        Emulator.press(screen, new int[] { Emulator.LEFT_KEY });
        Emulator.paint(screen);
        assertEquals(1, screen.timetable.direction);
        assertEquals("S\u00eddlisko Juh", firstRow());
        Emulator.press(screen, new int[] { Emulator.RIGHT_KEY });
        assertEquals(Screen.LINES, screen.view);
    }

    @Test
    public void openTheDeparturesOfAStopForToday() throws Exception {
        openDepartures();
        assertEquals(session.calendar.findDayIndex((short) 0, (byte) 0), screen.dayIndex);
        // The expected list comes from today's DAY_OF_WEEK, so the check holds on any day the test
        // runs.
        String today = DataTest.departures(session, (short) Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        assertEquals(today, DataTest.text(screen.departures));
        Emulator.press(screen, new int[] { Emulator.RIGHT_KEY });
        assertEquals(Screen.STOPS, screen.view);
        assertEquals(2, screen.cursor);
    }

    @Test
    public void pickAnotherDay() throws Exception {
        openDepartures();
        // Row 5 of the days list is the day type named "Sobota", and row 0 gives the workday list
        // below.
        pickDay(5);
        assertEquals("Sobota", ((DayItem) session.calendar.days.elementAt(screen.dayIndex)).name);
        assertEquals("08:07;", DataTest.text(screen.departures));
        pickDay(0);
        assertEquals("05:47;06:17 @;07:22 S;23:57;", DataTest.text(screen.departures));
        Emulator.press(screen, new int[] { Emulator.LEFT_KEY, Emulator.RIGHT_KEY });
        assertEquals(Screen.DEPARTURES, screen.view);
    }

    @Test
    public void openADeparturesTrip() throws Exception {
        openDepartures();
        pickDay(0);
        // Moves from the departures to the 06:17 at Nemocnica. Its trip is shown from the first
        // stop, so the first time is 06:10 and the sixth is 06:24.
        Emulator.press(screen, new int[] { Canvas.UP, Canvas.UP, Canvas.UP, Canvas.LEFT, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE });
        assertEquals(Screen.TRIP, screen.view);
        Emulator.paint(screen);
        assertEquals(6, screen.trip.getCount((short) -2));
        assertEquals("06:10", ((DateValue) screen.trip.times.elementAt(0)).text);
        assertEquals("06:24", ((DateValue) screen.trip.times.elementAt(5)).text);
        Emulator.press(screen, new int[] { Emulator.RIGHT_KEY });
        assertEquals(Screen.DEPARTURES, screen.view);
    }

    @Test
    public void aTapOnASoftKey() {
        Emulator.press(screen, new int[] { Canvas.FIRE });
        Emulator.paint(screen);
        // The screen is painted before the tap, which lands 1 and 3 pixels inside the top-left
        // corner of rightCommandArea.
        HitArea back = CalendarUtils.rightCommandArea;
        screen.pointerPressed(back.left + 1, back.top + 3);
        assertEquals(Screen.LINES, screen.view);
    }
}
