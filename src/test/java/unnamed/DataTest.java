/*
 * Checks the data that the emulated MIDlet loads at start: lines and their links, vehicle icons,
 * calendar entries and day types, stop names, timetable rows and rules, and the departures built
 * from them. One Session is started for the whole class and only read by the tests. Some tests
 * build their own RouteData, CalendarData, Timetable or SaveRequest from resource paths instead.
 * The static helpers departures and text are also used by DeparturesTest and ScreenTest, which
 * compare their "hh:mm notes;" strings with what the screens hold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped data as the started MIDlet loads it. */
public class DataTest {
    /**
     * Set once in start and shared by every test here; no test in this class presses keys, so it
     * stays as loaded.
     */
    private static Session session;

    @BeforeClass
    public static void start() throws Exception {
        // Emulator.session returns only once the lines view is shown, so routes, calendar and
        // stopNames are filled before any test reads them.
        session = Emulator.session();
    }

    private static Stop line(int index) {
        // Each line is a Stop in session.routes.stops; index 0 is the line named "4 " and index 2
        // the line named "12", as the first test asserts.
        return (Stop) session.routes.stops.elementAt(index);
    }

    @Test
    public void routeDataReadsLinesLinksAndIcons() throws Exception {
        RouteData routes = session.routes;
        // numeric names are padded to two characters
        assertEquals("4 ", line(0).name);
        assertEquals("12", line(2).name);
        assertEquals(3, line(2).number);
        assertEquals(2, line(2).iconIndex);
        assertEquals("12", ((StopName) routes.getNames().elementAt(2)).name);
        assertEquals(2026, line(0).validFrom.year);
        assertEquals(53, line(1).dataOffset);
        assertEquals(50, line(1).routeOffset);
        // Exactly one transfer is read, and it points on to index 2.
        assertEquals(1, routes.transfers.size());
        Stop transfer = (Stop) routes.transfers.elementAt(0);
        assertEquals(2, transfer.toIndex);
        assertSame(line(1), line(0).links.elementAt(0));
        assertSame(line(0), line(0).links.elementAt(1));
        assertSame(transfer, line(1).links.elementAt(1));
        assertSame(line(2), transfer.links.elementAt(1));
        assertEquals(3, routes.vehicleIcons.size());
        assertEquals("Trolejbus", ((VehicleIcon) routes.vehicleIcons.elementAt(2)).name);
    }

    @Test
    public void eachIconSetIsMadeTransparentByItsOwnColour() throws Exception {
        // A new RouteData, so reloading icons here leaves the session's icon set as it was.
        RouteData routes = new RouteData();
        int[] pixel = new int[1];
        short[] fontSizes = { 4, 12, 16 };
        // The same RouteData loads one set per font size, and element 0 is read after each call,
        // so each check sees the set loaded last.
        for (int i = 0; i < fontSizes.length; i++) {
            routes.loadVehicleIcons(fontSizes[i]);
            ((VehicleIcon) routes.vehicleIcons.elementAt(0)).image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
            // Shifting the ARGB pixel right by 24 leaves its alpha, and 0 means the top-left pixel
            // is fully transparent.
            assertEquals("font " + fontSizes[i], 0, pixel[0] >>> 24);
        }
    }

    @Test
    public void calendarDataReadsEntriesAndDays() {
        CalendarData calendar = session.calendar;
        // entries[6] is still read below, so the array is longer than entryCount.
        assertEquals(6, calendar.entryCount);
        assertTrue(calendar.entries[1].selected);
        assertFalse(calendar.entries[1].enabled);
        assertEquals("nede\u013ea", calendar.entries[3].description);
        assertTrue(calendar.entries[5].enabled);
        assertFalse(calendar.entries[5].selected);
        assertNotNull(calendar.entries[5].icon.normal);
        assertNull(calendar.entries[6].icon);
        assertEquals(9, calendar.days.size());
        assertEquals(7, calendar.dayNames.size());
        // DAY_OF_WEEK numbering: Monday 2 finds the day type "1", Saturday 7 finds "6", Sunday 1 finds "7"
        assertEquals("1", ((DayItem) calendar.days.elementAt(calendar.findDayIndex((short) 2, (byte) 0))).code);
        assertEquals("6", ((DayItem) calendar.days.elementAt(calendar.findDayIndex((short) 7, (byte) 0))).code);
        // The byte argument changes the result for the same weekday 7: 0 finds "6", 1 finds "7"
        // and 2 finds "1".
        assertEquals("7", ((DayItem) calendar.days.elementAt(calendar.findDayIndex((short) 7, (byte) 1))).code);
        assertEquals("1", ((DayItem) calendar.days.elementAt(calendar.findDayIndex((short) 7, (byte) 2))).code);
    }

    @Test
    public void aCalendarOfNotesAloneStillHasTheDayTypes() throws Exception {
        // Built from a separate resource, and load is called with the session's progress before
        // entries or days are read.
        CalendarData notes = new CalendarData("/nodays.fff", session.progress);
        notes.load(session.progress);
        assertEquals("S", notes.entries[1].code);
        // Nine day types, the same count as the full calendar.
        assertEquals(9, notes.days.size());
    }

    @Test
    public void timetableReadsTheRowsAndRulesOfEachDirection() throws Exception {
        StopNames names = session.stopNames;
        assertEquals(10, names.names.size());
        // indexOf turns a stop id into its position in names; an id that is not present, such as
        // 999, gives -1.
        assertEquals(2, names.indexOf((short) 103));
        assertEquals(-1, names.indexOf((short) 999));
        // Both directions come from the same file, differing only in the direction byte.
        Timetable there = new Timetable("/Data/trasy.fff", line(0), (byte) 0, names, null);
        Timetable back = new Timetable("/Data/trasy.fff", line(0), (byte) 1, names, null);
        assertEquals(5, there.getCount((short) -2));
        assertEquals("Hlavn\u00e1 stanica", ((StopRow) there.rows.elementAt(0)).text);
        // The first stop of direction 0 is the fifth row of direction 1, and that row's column is
        // 4.
        assertEquals("Hlavn\u00e1 stanica", ((StopRow) back.rows.elementAt(4)).text);
        assertEquals(4, ((StopRow) back.rows.elementAt(4)).column);
        assertEquals(3, there.rules.size());
        DayRule full = (DayRule) there.rules.elementAt(0);
        DayRule shortTrip = (DayRule) there.rules.elementAt(1);
        DayRule otherDirection = (DayRule) there.rules.elementAt(2);
        // 14 matches the trip view, where the trip leaving at 06:10 reaches its sixth time at
        // 06:24.
        assertEquals(14, full.offsets[5]);
        assertEquals(3, full.routeIndex);
        assertTrue(shortTrip.enabled[3]);
        assertFalse(shortTrip.enabled[4]);
        assertEquals(3, shortTrip.column);
        // Columns 1 to 5: the third rule of direction 0 is disabled in every column, while the
        // third rule of direction 1 is enabled in every one.
        for (int column = 1; column <= 5; column++) {
            assertFalse(otherDirection.enabled[column]);
            assertTrue(((DayRule) back.rules.elementAt(2)).enabled[column]);
        }
    }

    /** The departures of line 4 at Nemocnica, the third stop of direction 0, by hour: "hh:mm notes". */
    static String departures(Session session, short weekday) throws Exception {
        Stop line = (Stop) session.routes.stops.elementAt(0);
        Timetable timetable = new Timetable("/Data/trasy.fff", line, (byte) 0, session.stopNames, null);
        SaveRequest request = new SaveRequest("/Data/odchody.fff", null, null);
        // Starts from 00:00 with column -1 and no filter, for the day type that findDayIndex gives
        // for this weekday with 0.
        request.loadDepartures((byte) 0, line, timetable, session.stopNames, (short) 2, session.calendar,
                session.calendar.findDayIndex(weekday, (byte) 0), (byte) 0, (byte) 0, (short) -1, null);
        return text(request);
    }

    /**
     * Visits the 24 hour buckets in order; a null departuresByHour, bucket or items list adds
     * nothing. Each departure becomes "hh:mm", then a space and the code of each of its items,
     * then ";". For example, 6:17 with one item coded "@" gives "06:17 @;".
     */
    static String text(SaveRequest request) {
        StringBuffer text = new StringBuffer();
        for (int hour = 0; request.departuresByHour != null && hour < 24; hour++) {
            Vector bucket = (Vector) request.departuresByHour.elementAt(hour);
            for (int i = 0; bucket != null && i < bucket.size(); i++) {
                Departure departure = (Departure) bucket.elementAt(i);
                text.append(CalendarUtils.formatTime(departure.hour, departure.minute));
                for (int n = 0; departure.items != null && n < departure.items.size(); n++) {
                    text.append(' ').append(((DayItem) departure.items.elementAt(n)).code);
                }
                text.append(';');
            }
        }
        return text.toString();
    }

    @Test
    public void departuresOfAWorkdayAndOfAWeekendDay() throws Exception {
        // Weekday 2 finds the workday type, 7 the Saturday type and 1 the Sunday type. Nemocnica
        // is 7 minutes after the first stop, so 05:40 there becomes 05:47.
        assertEquals("05:47;06:17 @;07:22 S;23:57;", departures(session, (short) 2));
        assertEquals("08:07;", departures(session, (short) 7));
        assertEquals("09:37 @;", departures(session, (short) 1));
    }
}
