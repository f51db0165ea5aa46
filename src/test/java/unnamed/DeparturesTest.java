package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that SaveRequest's departures rest on, on line 4 in direction 0 on a Monday. */
public class DeparturesTest {
    /**
     * Uses Calendar.DAY_OF_WEEK numbering, in which Sunday is 1 and Monday 2.
     */
    private static final short MONDAY = 2;
    private static Session session;
    private static Stop line;
    /**
     * Shared by all tests; the quiet-load test builds a separate Timetable for its inserted row,
     * so this one keeps its rows.
     */
    private static Timetable timetable;

    @BeforeClass
    public static void start() throws Exception {
        session = Emulator.session();
        line = (Stop) session.routes.stops.elementAt(0);
        timetable = new Timetable("/Data/trasy.fff", line, (byte) 0, session.stopNames, null);
    }

    /**
     * A null filter loads without one; the day type is always Monday's.
     */
    private static SaveRequest load(SaveRequest filter, int period, int row, int hour, int minute, int column) throws Exception {
        SaveRequest request = new SaveRequest("/Data/odchody.fff", filter, null);
        request.loadDepartures((byte) period, line, timetable, session.stopNames, (short) row, session.calendar,
                session.calendar.findDayIndex(MONDAY, (byte) 0), (byte) hour, (byte) minute, (short) column, null);
        return request;
    }

    @Test
    public void tripsEndingAtTheStopAndOtherPeriodsAreLeftOutAndColumnNotesStayAtTheirColumn() throws Exception {
        // At the first stop, period 0 has five departures, including the 06:40 short trip.
        assertEquals("05:40;06:10 @;06:40;07:15;23:50;", DataTest.text(load(null, 0, 0, 0, 0, -1)));
        // the short trip 06:40 ends at Nemocnica; the 07:15 carries S at Nemocnica's column alone
        assertEquals("05:47;06:17 @;07:22 S;23:57;", DataTest.text(load(null, 0, 2, 0, 0, -1)));
        // Period 1 holds a separate set, here a single 10:00.
        assertEquals("10:00;", DataTest.text(load(null, 1, 0, 0, 0, -1)));
    }

    @Test
    public void findDepartureFromAndExcluding() throws Exception {
        SaveRequest request = load(null, 0, 0, 0, 0, -1);
        // The first departure at or after the given time: from 06:11 that is 06:40.
        assertEquals(40, request.findDepartureFrom((byte) 6, (byte) 11).minute);
        assertEquals(50, request.findDepartureFrom((byte) 23, (byte) 41).minute);
        // After 23:50 nothing is found, and the search does not wrap to the next day.
        assertNull(request.findDepartureFrom((byte) 23, (byte) 51));
        // the 06:40 trip does not reach the stop in column 3 (0-based)
        assertEquals(40, request.findDepartureExcluding((byte) 6, (byte) 11, (short) -1).minute);
        assertEquals(15, request.findDepartureExcluding((byte) 6, (byte) 11, (short) 3).minute);
    }

    @Test
    public void buildTimeRowsMarksSkippedStopsAndWrapsLongNames() throws Exception {
        // scrollX is a static field, so this width, measured in the soft-key font for a stop name
        // followed by a time, stays in place for later tests in the same JVM.
        CalendarUtils.scrollX = CalendarUtils.softKeyFont.stringWidth("\u017delezni\u010dn\u00e1 stanica, 00:00");
        // The trip built here is the 06:40 one: its second and third times are 06:43 and 06:46,
        // and the stop in column 3 that it never reaches shows --:--.
        TimeTableView trip = load(null, 0, 0, 0, 0, -1).buildTimeRows((short) 1, (short) 6);
        assertEquals("06:43", ((DateValue) trip.times.elementAt(1)).text);
        assertEquals("06:46", ((DateValue) trip.times.elementAt(2)).text);
        assertEquals("--:--", ((DateValue) trip.times.elementAt(3)).text);
        StopRow wrapped = (StopRow) trip.rows.elementAt(3);
        StopRow continuation = (StopRow) trip.rows.elementAt(4);
        assertTrue(wrapped.wrapped);
        assertEquals(wrapped.column, continuation.column);
        assertTrue(continuation.continuation);
        // The continuation row has an empty time, so a wrapped name still carries only one time.
        assertEquals("", ((DateValue) trip.times.elementAt(4)).text);
        // Four unwrapped rows plus the lines of the wrapped name.
        assertEquals(4 + wrapped.lineCount, trip.getCount((short) -2));
        assertEquals("--:--", ((DateValue) trip.times.lastElement()).text);
    }

    @Test
    public void aRouteFilterKeepsTheDayTypesAmongItsDeparturesItems() throws Exception {
        // A filled request used as the filter for later loads.
        SaveRequest filter = load(null, 0, 0, 0, 0, -1);
        // the filter's 06:10 carries only the note @, which no day type matches
        assertEquals("", DataTest.text(load(filter, 0, 0, 6, 0, -1)));
        // findDepartureExcluding from 06:00 returns the filter's 06:10 departure, and its items
        // are changed in place. After calendar entry 2 is added, the load keeps 08:00, a time not
        // among the filter's own departures.
        filter.findDepartureExcluding((byte) 6, (byte) 0, (short) -1).items.addElement(session.calendar.entries[2]);
        assertEquals("08:00;", DataTest.text(load(filter, 0, 0, 6, 0, -1)));
    }

    @Test
    public void aCopyLoadsQuietlyFromTheSameData() throws Exception {
        SaveRequest request = load(null, 0, 0, 0, 0, -1);
        // The copy is loaded quietly: no item codes follow the times, and maxWidth stays 0.
        SaveRequest copy = request.copy();
        copy.loadDeparturesQuietly((byte) 0, line, timetable, session.stopNames, (short) 2, session.calendar,
                session.calendar.findDayIndex(MONDAY, (byte) 0), (byte) 0, (byte) 0, (short) -1);
        assertEquals("05:47;06:17;07:22;23:57;", DataTest.text(copy));
        assertEquals(0, copy.maxWidth);
        // a continuation row before the stop, as a wrapped name gives, moves the stop's row but not its column
        Timetable wrapped = new Timetable("/Data/trasy.fff", line, (byte) 0, session.stopNames, null);
        StopRow continuation = ((StopRow) wrapped.rows.elementAt(0)).copy();
        continuation.continuation = true;
        wrapped.rows.insertElementAt(continuation, 1);
        // Row 3 is passed because the inserted row moves Nemocnica down by one, and the times come
        // out the same.
        copy.loadDeparturesQuietly((byte) 0, line, wrapped, session.stopNames, (short) 3, session.calendar,
                session.calendar.findDayIndex(MONDAY, (byte) 0), (byte) 0, (byte) 0, (short) -1);
        assertEquals("05:47;06:17;07:22;23:57;", DataTest.text(copy));
    }
}
