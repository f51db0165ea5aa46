/*
 * Runs the whole user interface on one canvas. The view byte picks the header, the list source and
 * the soft-key labels that paint and command use, and show switches views and resets the scroll.
 * Key and pointer input both go through keyPressed, which sends soft keys to command, # to pound,
 * and arrows to the list cursor or the departures grid. Departures load on a background thread
 * behind the loading screen, then layoutGrid splits each hour into lines of fixed-width cells. The
 * line, row, timetable and cursor fields persist across views, so backing out returns to the
 * earlier position.
 */
package unnamed;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreNotFoundException;

/** The full-screen list: a header with the clock, the rows of the shown list, the soft keys. */
public final class Screen extends Canvas {
    /**
     * These are the values of view; softKeys, title and list treat any other value like LINES in
     * their default branches.
     */
    public static final byte LINES = 0;
    public static final byte STOPS = 1;
    public static final byte DEPARTURES = 2;
    public static final byte DAYS = 3;
    public static final byte TRIP = 4;
    public static final byte FAVORITES = 5;

    public byte view;
    /**
     * Index of the selected row in a list view; the departures grid ignores it and uses gridLine
     * and gridColumn instead.
     */
    public short cursor;
    /**
     * First shown row, shared by the list views and the departures grid; show resets it and
     * scrollTo moves it.
     */
    public short top;
    public Stop line;
    public Timetable timetable;
    /**
     * The stop row chosen in the STOPS view; departures load for it, and backing out of DEPARTURES
     * returns the cursor to it.
     */
    public short row;
    /**
     * Index into session.calendar.days of the day whose departures are shown.
     */
    public byte dayIndex;
    /**
     * The loaded departures of the chosen stop and day; every load replaces it.
     */
    public SaveRequest departures;
    /** The lines of the departures grid: hour, first slot and count of departures. */
    public Vector grid;
    /**
     * The selected grid line and the column within it; slot() turns the pair into an index into
     * the hour's bucket.
     */
    public short gridLine;
    public short gridColumn;
    public TimeTableView trip;
    /**
     * Text shown instead of the day line in the departures header; errors from keys and from
     * loading are stored here, and command clears it.
     */
    public String message;
    private Session session;

    public Screen(Session session) {
        this.session = session;
        setFullScreenMode(true);
        // TimeTableView right-aligns times at scrollX, so scrollX starts as the screen width.
        CalendarUtils.scrollX = getWidth();
        (new Timer()).schedule(new TimerTask() {
            public void run() {
                // Flips every 500 ms and repaints, so the header with its clock is redrawn twice a
                // second.
                CalendarUtils.colonBlink = !CalendarUtils.colonBlink;
                repaint();
            }
        }, 0, 500);
    }

    /**
     * Labels for the left, middle and right soft keys; a null label makes command ignore that key.
     */
    private String[] softKeys() {
        switch (view) {
        case STOPS:
            return new String[] { "Smer", "Odchody", "Sp\u00e4\u0165" };
        case DEPARTURES:
            return new String[] { "De\u0148", "Trasa", "Sp\u00e4\u0165" };
        case DAYS:
            return new String[] { null, "Vybra\u0165", "Sp\u00e4\u0165" };
        case TRIP:
            return new String[] { null, null, "Sp\u00e4\u0165" };
        case FAVORITES:
            return new String[] { "Zmaza\u0165", "Otvori\u0165", "Sp\u00e4\u0165" };
        default:
            return new String[] { "Ob\u013e\u00faben\u00e9", "Vybra\u0165", "Koniec" };
        }
    }

    /**
     * Returns one header line for each view, except DEPARTURES, which gets two.
     */
    private String[] title() {
        switch (view) {
        case STOPS:
            // The header names the line and the stop text of the last row in the shown direction.
            return new String[] { line.name.trim() + " smer " + ((StopRow) timetable.rows.lastElement()).text };
        case DEPARTURES:
            String day = ((DayItem) session.calendar.days.elementAt(dayIndex)).name;
            if (grid.size() > 0) {
                // The name comes from the route index found for the selected hour and slot; it is
                // guarded because both need an existing grid line.
                day += ", do " + session.stopNames.nameOf(departures.findRouteIndex(slot(), hour()));
            }
            return new String[] { line.name.trim() + " " + ((StopRow) timetable.rows.elementAt(row)).text, message != null ? message : day };
        case DAYS:
            return new String[] { "De\u0148" };
        case TRIP:
            return new String[] { "Trasa " + line.name.trim() };
        case FAVORITES:
            return new String[] { "Ob\u013e\u00faben\u00e9" };
        default:
            return new String[] { "Linky" };
        }
    }

    /**
     * DEPARTURES needs no source here, because paint and keyPressed handle that view before they
     * reach this.
     */
    private ListSource list() {
        switch (view) {
        case STOPS:
            return timetable;
        case DAYS:
            return session.calendar;
        case TRIP:
            return trip;
        case FAVORITES:
            return session.favorites;
        default:
            return session.routes;
        }
    }

    private int rowHeight() {
        return CalendarUtils.softKeyFontHeight + 3;
    }

    /**
     * Width of the hour column: a two-digit hour in bold plus a gap. layoutGrid subtracts it from
     * the screen width.
     */
    private int hourWidth() {
        return CalendarUtils.titleBoldFont.stringWidth("00") + 4;
    }

    private short hour() {
        return ((short[]) grid.elementAt(gridLine))[0];
    }

    /**
     * For example, line {7, 4, 3} with gridColumn 2 gives slot 6 in the bucket of hour 7.
     */
    private short slot() {
        return (short) (((short[]) grid.elementAt(gridLine))[1] + gridColumn);
    }

    private short cells(int gridIndex) {
        return ((short[]) grid.elementAt(gridIndex))[2];
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        // Bottom of the content area, which sits above a soft-key bar of menu font height plus 4.
        int bottom = getHeight() - (CalendarUtils.menuFontHeight + 4);
        // Refreshed on each paint so that TimeTableView's right edge follows the screen width.
        CalendarUtils.scrollX = width;
        String[] title = title();
        g.setColor(CalendarUtils.colorBackground);
        g.fillRect(0, 0, width, getHeight());
        g.setColor(CalendarUtils.colorBlueGray);
        g.fillRect(0, 0, width, title.length * CalendarUtils.headerFontHeight + 2);
        g.setColor(CalendarUtils.colorBlack);
        g.setFont(CalendarUtils.headerFont);
        for (int i = 0; i < title.length; i++) {
            g.drawString(title[i], 2, 1 + i * CalendarUtils.headerFontHeight, Graphics.TOP | Graphics.LEFT);
        }
        CalendarUtils.drawClock(g, width);
        // Content starts 4 px below the top of the header band, which leaves 2 px under it.
        int y = title.length * CalendarUtils.headerFontHeight + 4;
        if (view == DEPARTURES) {
            paintDepartures(g, y, bottom);
        } else {
            ListSource list = list();
            short count = list.getCount((short) -2);
            // Whole rows that fit between the header and the soft keys; for example, 200 px free
            // at row height 20 gives 10.
            short shown = (short) ((bottom - y) / rowHeight());
            // Moves top before drawing, so the cursor row is among the rows drawn.
            scrollTo(cursor, shown);
            for (short i = top; i < count && i < top + shown; i++, y += rowHeight()) {
                if (i == cursor) {
                    g.setColor(CalendarUtils.colorSlate);
                    g.fillRect(0, y, width, rowHeight());
                    g.setColor(CalendarUtils.colorLight);
                } else {
                    g.setColor(CalendarUtils.colorBlack);
                }
                // The item draws in the color set just above: light on the slate bar for the
                // cursor row, black elsewhere.
                list.drawItem(g, 2, y, i, (byte) 0, i == cursor);
            }
        }
        CalendarUtils.drawSoftKeys(g, width, bottom, softKeys());
    }

    /** Moves the first shown row so that the row at index is among the shown rows. */
    private void scrollTo(short index, short shown) {
        if (index < top) {
            top = index;
        }
        if (index >= top + shown) {
            top = (short) (index - shown + 1);
        }
    }

    /** One line an hour that has departures, each in a cell maxWidth wide, then the legend of the notes. */
    private void paintDepartures(Graphics g, int y, int bottom) {
        g.setFont(CalendarUtils.titleFont);
        g.setColor(CalendarUtils.colorBlack);
        // An empty grid shows only this text, and the legend is not drawn.
        if (grid.size() == 0) {
            g.drawString("\u017diadne odchody", 2, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int height = CalendarUtils.titleFontHeight + 2;
        // Here top counts grid lines, each one text line high.
        scrollTo(gridLine, (short) ((bottom - y) / height));
        // Drawing stops at the first line that would cross bottom, so no partial line is drawn.
        for (short i = top; i < grid.size() && y + height <= bottom; i++, y += height) {
            short[] cells = (short[]) grid.elementAt(i);
            Vector bucket = (Vector) departures.departuresByHour.elementAt(cells[0]);
            // Only an hour's first line shows the hour; the hour's later lines leave that column
            // blank.
            if (cells[1] == 0) {
                g.setFont(CalendarUtils.titleBoldFont);
                g.setColor(CalendarUtils.colorBlack);
                g.drawString(CalendarUtils.padTwoDigits((byte) cells[0]), 2, y, Graphics.TOP | Graphics.LEFT);
            }
            int x = hourWidth();
            // Cells sit maxWidth apart, starting after the hour column.
            for (short column = 0; column < cells[2]; column++, x += departures.maxWidth) {
                Departure departure = (Departure) bucket.elementAt(cells[1] + column);
                boolean current = i == gridLine && column == gridColumn;
                g.setColor(current ? CalendarUtils.colorSlate : CalendarUtils.colorBackground);
                // Each cell is filled first, so the selected cell shows as a slate block with
                // light text.
                g.fillRect(x, y, departures.maxWidth, height);
                g.setColor(current ? CalendarUtils.colorLight : CalendarUtils.colorBlack);
                g.setFont(CalendarUtils.titleFont);
                String minute = CalendarUtils.padTwoDigits(departure.minute);
                g.drawString(minute, x, y, Graphics.TOP | Graphics.LEFT);
                // The departure's notes follow its minute, one pixel after the minute text.
                CalendarUtils.drawItems(g, x + CalendarUtils.titleFont.stringWidth(minute) + 1, y, departure.items, CalendarUtils.titleFont,
                        current, true, CalendarUtils.showLabels, CalendarUtils.showIcons, false);
            }
        }
        // Legend lines go under the grid while room remains; a null notes vector draws no legend.
        Vector notes = departures.getDistinctItems();
        g.setFont(CalendarUtils.softKeyFont);
        g.setColor(CalendarUtils.colorBlack);
        for (int i = 0; notes != null && i < notes.size() && y + height <= bottom; i++, y += height) {
            DayItem note = (DayItem) notes.elementAt(i);
            g.drawString(note.code + " " + note.description, 2, y + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void keyPressed(int keyCode) {
        try {
            // -6 and -7 are the left and right soft keys; pointerPressed sends these same codes
            // for the left and right screen areas.
            if (keyCode == -6) {
                command(0);
            } else if (keyCode == -7) {
                command(2);
            } else if (keyCode == KEY_POUND) {
                pound();
            } else {
                int action = getGameAction(keyCode);
                if (action == FIRE) {
                    command(1);
                } else if (view == DEPARTURES) {
                    moveOverDepartures(action);
                } else if (action == UP || action == DOWN) {
                    short count = list().getCount((short) -2);
                    // Clamps the cursor to the list: with 5 rows and the cursor at 4, DOWN stays
                    // at 4; with no rows it gives 0.
                    cursor = (short) Math.max(0, Math.min(count - 1, cursor + (action == UP ? -1 : 1)));
                }
            }
        } catch (Exception e) {
            // A failure is kept for display instead of leaving the event handler; only the
            // departures header shows it.
            message = e.toString();
        }
        // Repaints after every key, even one that changed nothing.
        repaint();
    }

    private void moveOverDepartures(int action) {
        if (grid.size() == 0) {
            return;
        }
        message = null;
        // LEFT and RIGHT step through the cells in reading order and wrap to the end of the
        // previous line or the start of the next.
        if (action == LEFT && gridColumn > 0) {
            gridColumn--;
        } else if (action == LEFT && gridLine > 0) {
            gridLine--;
            gridColumn = (short) (cells(gridLine) - 1);
        } else if (action == RIGHT && gridColumn < cells(gridLine) - 1) {
            gridColumn++;
        } else if (action == RIGHT && gridLine < grid.size() - 1) {
            gridLine++;
            gridColumn = 0;
        } else if (action == UP && gridLine > 0) {
            gridLine--;
        } else if (action == DOWN && gridLine < grid.size() - 1) {
            gridLine++;
        }
        // UP and DOWN keep the column, so it is clamped to the new line: column 3 moved onto a
        // line of 2 cells becomes 1. Every line holds at least one cell.
        gridColumn = (short) Math.min(gridColumn, cells(gridLine) - 1);
    }

    protected void pointerPressed(int x, int y) {
        HitArea[] areas = { CalendarUtils.leftCommandArea, CalendarUtils.middleCommandArea, CalendarUtils.rightCommandArea };
        for (int key = 0; key < 3; key++) {
            // Bounds are inclusive and a null area is skipped; a tap outside all three areas does
            // nothing.
            if (areas[key] != null && x >= areas[key].left && x <= areas[key].right && y >= areas[key].top && y <= areas[key].bottom) {
                // The middle area becomes FIRE's key code, which keyPressed turns into command(1).
                keyPressed(key == 0 ? -6 : key == 2 ? -7 : getKeyCode(FIRE));
                return;
            }
        }
    }

    private void show(byte view, short cursor) {
        this.view = view;
        this.cursor = cursor;
        // Resetting top lets the next paint scroll forward until the cursor row is shown.
        this.top = 0;
    }

    private void showStops(byte direction, short cursor) throws Exception {
        // Builds the line's stops and trip patterns for direction 0 or 1, with no progress ticks.
        timetable = new Timetable("/Data/trasy.fff", line, direction, session.stopNames, null);
        show(STOPS, cursor);
    }

    /** Loads the departures at the chosen row on a day behind the loading screen; the cursor starts at the next one from now. */
    private void loadDepartures(byte day) {
        dayIndex = day;
        // With total at 0 the loading screen shows a running count of chunks instead of a bar.
        session.progress.total = 0;
        session.progress.done = 0;
        Display.getDisplay(session).setCurrent(session.progress);
        (new Thread() {
            public void run() {
                try {
                    // The current time selects the departure the grid cursor starts on.
                    Calendar now = Calendar.getInstance();
                    byte hour = (byte) now.get(Calendar.HOUR_OF_DAY);
                    byte minute = (byte) now.get(Calendar.MINUTE);
                    departures = new SaveRequest("/Data/odchody.fff", null, session.progress);
                    departures.loadDepartures((byte) (line.holiday ? 1 : 0), line, timetable, session.stopNames, row, session.calendar, dayIndex,
                            hour, minute, (short) -1, session.progress);
                    // This must come after the load, because layoutGrid reads the new maxWidth and
                    // departuresByHour.
                    layoutGrid(departures.findDepartureFrom(hour, minute));
                    show(DEPARTURES, (short) 0);
                } catch (Exception e) {
                    // On failure the view stays as it was and the error text goes to message.
                    message = e.toString();
                }
                // This runs on both paths, so the loading screen is replaced either way.
                Display.getDisplay(session).setCurrent(Screen.this);
            }
        }).start();
    }

    private void layoutGrid(Departure from) {
        grid = new Vector();
        gridLine = 0;
        gridColumn = 0;
        // The number of cells that fit beside the hour column, at least 1; the inner max keeps a
        // zero maxWidth from dividing by zero.
        short perLine = (short) Math.max(1, (getWidth() - hourWidth()) / Math.max(1, departures.maxWidth));
        // A null departuresByHour leaves the grid empty, which the views treat as having no
        // departures.
        for (short hour = 0; departures.departuresByHour != null && hour < 24; hour++) {
            Vector bucket = (Vector) departures.departuresByHour.elementAt(hour);
            int index = bucket == null ? -1 : bucket.indexOf(from);
            for (short first = 0; bucket != null && first < bucket.size(); first += perLine) {
                // The line that holds from gets the cursor; if from is in no bucket, the cursor
                // stays on the first cell.
                if (index >= first && index < first + perLine) {
                    gridLine = (short) grid.size();
                    gridColumn = (short) (index - first);
                }
                // For example, perLine 4 and 10 departures at hour 7 give {7,0,4}, {7,4,4} and
                // {7,8,2}; from at index 9 selects the third line, column 1.
                grid.addElement(new short[] { hour, first, (short) Math.min(perLine, bucket.size() - first) });
            }
        }
    }

    /** # saves the shown departures' stop among the favorites, and on the favorites clears them all. */
    private void pound() throws Exception {
        if (view == DEPARTURES) {
            session.favorites.saveFavorite(departures);
            message = "Ulo\u017een\u00e9 do obl\u00faben\u00fdch";
        } else if (view == FAVORITES) {
            try {
                session.favorites.clearFavorites();
            } catch (RecordStoreNotFoundException e) {
            }
            showFavorites();
        }
    }

    private void showFavorites() throws Exception {
        try {
            session.favorites.loadFavorites();
        } catch (RecordStoreNotFoundException e) {
        }
        show(FAVORITES, (short) 0);
    }

    private void command(int key) throws Exception {
        // A key with no label in this view does nothing; for example, the left and middle keys in
        // TRIP.
        if (softKeys()[key] == null) {
            return;
        }
        // Any command that gets this far clears a message left from earlier.
        message = null;
        if (view == LINES) {
            if (key == 0) {
                showFavorites();
            } else if (key == 1) {
                // Takes the line under the cursor and opens its direction 0 with the first stop
                // selected.
                line = (Stop) session.routes.stops.elementAt(cursor);
                showStops((byte) 0, (short) 0);
            } else if (key == 2) {
                session.exit();
            }
        } else if (view == STOPS) {
            if (key == 0) {
                // 1 - direction switches between directions 0 and 1.
                showStops((byte) (1 - timetable.direction), (short) 0);
            } else if (key == 1) {
                row = cursor;
                // Keeps the stop under the cursor, then loads its departures for the day that
                // findDayIndex(0, 0) returns.
                loadDepartures(session.calendar.findDayIndex((short) 0, (byte) 0));
            } else {
                // Goes back to the lines with the cursor at the line's stopIndex.
                show(LINES, line.stopIndex);
            }
        } else if (view == DEPARTURES) {
            if (key == 0) {
                show(DAYS, (short) 0);
            } else if (key == 1 && grid.size() > 0) {
                // Builds the stops with their times for the selected departure; this is skipped
                // when the grid is empty, because hour and slot need a line.
                trip = departures.buildTimeRows(slot(), hour());
                show(TRIP, (short) 0);
            } else if (key == 2) {
                // Returns to the same timetable with the cursor on the stop whose departures were
                // shown.
                show(STOPS, row);
            }
        } else if (view == FAVORITES) {
            if (key == 2) {
                show(LINES, (short) 0);
            } else if (session.favorites.getCount((short) -2) == 0) {
                return;
            } else if (key == 0) {
                session.favorites.deleteFavorite(cursor);
                showFavorites();
            } else {
                session.favorites.loadFavorite(cursor);
                line = session.favorites.savedStop;
                row = session.favorites.savedRow;
                // showStops runs first, so the loading thread reads this favorite's timetable and
                // row.
                showStops(session.favorites.savedDirection, row);
                loadDepartures(session.calendar.findDayIndex((short) 0, (byte) 0));
            }
        } else if (view == DAYS && key == 1) {
            // Loads the same stop's departures for the day number of the chosen entry.
            loadDepartures(session.calendar.findDayIndex(((DayItem) session.calendar.dayNames.elementAt(cursor)).dayNumber, (byte) 0));
        } else {
            // The right key in DAYS or TRIP returns to the grid as it was, without reloading.
            view = DEPARTURES;
        }
    }
}
