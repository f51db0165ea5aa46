/*
 * Reads a binary calendar resource of day records and builds the day lists that a list display
 * draws from. The constructor opens the resource through ResourceReader and reads only the
 * big-endian record count, so a progress screen can be sized before load walks every record. load
 * fills entries, loads an icon for known codes and collects weekday records into days. It then
 * adds any missing standard weekday items to days, builds the fixed seven-item dayNames list and
 * closes the stream. So load must follow the constructor and come before the ListSource methods,
 * which all read dayNames; findDayIndex and the static helpers map between Calendar weekday
 * numbers, dates and positions in days.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Acts as a ListSource whose items are the dayNames list, while also holding the parsed records
 * and the weekday list that findDayIndex searches.
 */
public final class CalendarData extends ListSource
{

    /**
     * Number of records the resource declares, read as two big-endian bytes; both the constructor
     * and load set it.
     */
    public short entryCount;
    /**
     * Parsed records at indexes 1 to entryCount; slot 0 is left null so indexes match record
     * numbers counted from one.
     */
    public DayItem[] entries;
    /**
     * Weekday items searched by findDayIndex: flagged records in file order, then defaults for
     * codes X, 1 to 7 and + that no record supplied, with no code appearing twice.
     */
    public Vector days;
    /**
     * Seven Monday-first items whose dayNumber follows Calendar.DAY_OF_WEEK (Monday 2 through
     * Saturday 7, Sunday 1); every ListSource method here indexes into it.
     */
    public Vector dayNames;
    /**
     * Resource bytes kept between the constructor and load; reset rewinds them to the start before
     * each read of the count.
     */
    private ByteArrayInputStream data;


    public CalendarData(String resourceName, ProgressListener listener) throws Exception
    {
        // The count is read here so callers know how many progress steps load will take; load
        // reads it again after rewinding.
        data = new ResourceReader().open(resourceName, listener);
        data.reset();
        // read number of entries from first 2 bytes of the data and convert them to short
        byte[] buffer = new byte[2];
        data.read(buffer);
        // Masking with 0xFF keeps a byte such as 0x80 from turning into -128; bytes 0x01 0x2C give
        // 1 * 256 + 44 = 300.
        entryCount = (short) ((buffer[0] & 0x00FF) * 256 + (buffer[1] & 0x00FF));
    }

    /**
     * Must run after the constructor, which opened data; entries and dayNames are rebuilt on every
     * call, but days is not cleared, so a repeat call keeps earlier days items and only adds codes
     * not yet present.
     */
    public final void load(ProgressListener listener) throws Exception
    {
        data.reset();

        // read number of entries from first 2 bytes of the data and convert them to short
        byte[] buffer = new byte[2];
        data.read(buffer);
        entryCount = (short) ((buffer[0] & 0x00FF) * 256 + (buffer[1] & 0x00FF));
        // One extra slot so the loop can use indexes 1 to entryCount directly.
        entries = new DayItem[entryCount + 1];

        for (short i = 1; i <= entryCount; i++)
        {
            // update progress screen
            listener.advance(1);


            // create entry
            entries[i] = new DayItem();

            // read 2-byte entry header
            byte[] data2 = new byte[2];
            // Each record is a flag byte, a code length byte, the code bytes, a description length
            // byte and the description bytes; for example 0x08 0x01 '1' 0x05 followed by five
            // bytes yields a flagged, not enabled record with code "1" and a five-byte
            // description.
            data.read(data2);

            // bits 0x0A of the first byte mark a day type, bit 0x01 a note shown beside a departure
            entries[i].selected = (data2[0] & 0x000A) != 0;
            entries[i].enabled = (data2[0] & 0x0001) != 0;

            // read length of day string and convert it to short
            int dayLen = (short) (data2[1] & (short) 0x00FF);


            // create and read array of bytes with length of day string + 1 (the extra byte is the description length)
            data2 = new byte[dayLen + 1];
            // Reading the code together with the following length byte in one call keeps the
            // stream lined up for the description read.
            data.read(data2);

            // decode sequence of bytes with length of day string and convert it to string
            entries[i].code = CalendarUtils.decodeUtf8(data2, 0, data2.length - 1);
            // Icon codes are tested one after another with no else, each comparing the whole code,
            // so at most one matches; codes not listed get no icon assigned here, and codes 3 and
            // 4 can also become weekdays below.
            if ((entries[i].code).compareTo("@") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/vozik.PNG");
            }
            if ((entries[i].code).compareTo("x") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/ruka.PNG");
            }
            if ((entries[i].code).compareTo("~") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/mhd.PNG");
            }
            if ((entries[i].code).compareTo("3") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/03.PNG");
            }
            if ((entries[i].code).compareTo("4") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/04.PNG");
            }
            if ((entries[i].code).compareTo("10") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/10.PNG");
            }
            if ((entries[i].code).compareTo("11") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/11.PNG");
            }
            if ((entries[i].code).compareTo("12") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/12.PNG");
            }
            if ((entries[i].code).compareTo("13") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/13.PNG");
            }
            if ((entries[i].code).compareTo("14") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/14.PNG");
            }
            if ((entries[i].code).compareTo("15") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/15.PNG");
            }
            if ((entries[i].code).compareTo("16") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/16.PNG");
            }
            if ((entries[i].code).compareTo("24") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/24.PNG");
            }
            if ((entries[i].code).compareTo("25") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/25.PNG");
            }
            if ((entries[i].code).compareTo("27") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/27.PNG");
            }
            if ((entries[i].code).compareTo("28") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/28.PNG");
            }
            if ((entries[i].code).compareTo("29") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/29.PNG");
            }
            if ((entries[i].code).compareTo("30") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/30.PNG");
            }
            if ((entries[i].code).compareTo("31") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/31.PNG");
            }
            if ((entries[i].code).compareTo("69") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/69.PNG");
            }
            if ((entries[i].code).compareTo("73") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/73.PNG");
            }
            if ((entries[i].code).compareTo("76") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/76.PNG");
            }
            if ((entries[i].code).compareTo("78") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/78.PNG");
            }
            if ((entries[i].code).compareTo("79") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/79.PNG");
            }
            if ((entries[i].code).compareTo("O") == 0)
            {
                entries[i].icon = new ImageUtil();
                entries[i].icon.load("/Data/kolo.PNG");
            }
            // read day description length and convert it to short
            int descLen = (short) (data2[data2.length - 1] & (short) 0x00FF);

            // create and read array of bytes with length of day description string
            data2 = new byte[descLen];
            // The length comes from the last byte of the buffer read just before, so the
            // description starts right after it; a length of 0 gives an empty description.
            data.read(data2);

            // decode sequence of bytes with length of day description string and convert it to string
            entries[i].description = CalendarUtils.decodeUtf8(data2, 0, data2.length);

            // Only flagged records enter days; the code then sets dayNumber (Monday 1 to Sunday 7,
            // 0 for X, 8 for +) and calendarOrder, and a flagged record whose code matches none of
            // these gets none of these fields set here but is still added to days.
            if (entries[i].selected)
            {
                // compare day definition with "X,1,2,3,4,5,6,7,+"
                if ((entries[i].code).compareTo("X") == 0)
                {
                    // X stands for a range of workdays, so it gets dayNumber 0 and calendarOrder
                    // 0, ahead of every single day.
                    entries[i].dayNumber = 0;
                    entries[i].calendarOrder = 0;
                    entries[i].name = "Po-Pi";
                    entries[i].shortName = "Po-Pi";
                }
                if ((entries[i].code).compareTo("1") == 0)
                {
                    entries[i].dayNumber = 1;
                    entries[i].calendarOrder = 2;
                    entries[i].name = "Pondelok";
                    entries[i].shortName = "Po";
                }
                if ((entries[i].code).compareTo("2") == 0)
                {
                    entries[i].dayNumber = 2;
                    entries[i].calendarOrder = 3;
                    entries[i].name = "Utorok";
                    entries[i].shortName = "Ut";
                }
                if ((entries[i].code).compareTo("3") == 0)
                {
                    entries[i].dayNumber = 3;
                    entries[i].calendarOrder = 4;
                    entries[i].name = "Streda";
                    entries[i].shortName = "St";
                }
                if ((entries[i].code).compareTo("4") == 0)
                {
                    entries[i].dayNumber = 4;
                    entries[i].calendarOrder = 5;
                    entries[i].name = "" + '\u0160' + "tvrtok";
                    entries[i].shortName = "" + '\u0160' + 't';
                }
                if ((entries[i].code).compareTo("5") == 0)
                {
                    entries[i].dayNumber = 5;
                    entries[i].calendarOrder = 6;
                    entries[i].name = "Piatok";
                    entries[i].shortName = "Pi";
                }
                if ((entries[i].code).compareTo("6") == 0)
                {
                    entries[i].dayNumber = 6;
                    entries[i].calendarOrder = 7;
                    entries[i].name = "Sobota";
                    entries[i].shortName = "So";
                }
                if ((entries[i].code).compareTo("7") == 0)
                {
                    entries[i].dayNumber = 7;
                    entries[i].calendarOrder = 1;
                    entries[i].name = "Nede" + '\u013E' + "a";
                    entries[i].shortName = "Ne";
                }
                if ((entries[i].code).compareTo("+") == 0)
                {
                    // The + entry shares calendarOrder 1 with Sunday, and findDayIndex accepts
                    // dayNumber 8 as a match for Sunday.
                    entries[i].dayNumber = 8;
                    entries[i].calendarOrder = 1;
                    entries[i].name = "Ned\u011Ble+sv\u00E1tek";
                    entries[i].shortName = "Ne+sv";
                }

                // days is created with the first weekday entry read, or before the defaults below
                // when no entry has the weekday bit.
                if (days == null)
                    days = new Vector();

                // containsDay compares only codes, so the first record with a given code wins and
                // later duplicates are dropped.
                if (!containsDay(entries[i]))
                    days.addElement(entries[i]);
            }



        }

        // Reached when no record was flagged, so the defaults below still have a list to go into.
        if (days == null)
            days = new Vector();

        // create extra entries for "Po-Pi", "Po", "Ut", "St", 'Š't', "Pi", "So", "Ne", "Ne+sv"
        DayItem x = new DayItem();
        x.code = "X";
        x.dayNumber = 0;
        x.calendarOrder = 0;
        x.name = "Po-Pi";
        x.shortName = "Po-Pi";
        // Each default is added only when no record supplied its code, so names and numbers from
        // the file take precedence over these.
        if (!containsDay(x))
            days.addElement(x);

        DayItem one = new DayItem();
        one.code = "1";
        one.dayNumber = 1;
        one.calendarOrder = 2;
        one.name = "Pond\u011Blok";
        one.shortName = "Po";
        if (!containsDay(one))
            days.addElement(one);

        DayItem two = new DayItem();
        two.code = "2";
        two.dayNumber = 2;
        two.calendarOrder = 3;
        two.name = "Utorok";
        two.shortName = "Ut";
        if (!containsDay(two))
            days.addElement(two);

        DayItem three = new DayItem();
        three.code = "3";
        three.dayNumber = 3;
        three.calendarOrder = 4;
        three.name = "Streda";
        three.shortName = "St";
        if (!containsDay(three))
            days.addElement(three);

        DayItem four = new DayItem();
        four.code = "4";
        four.dayNumber = 4;
        four.calendarOrder = 5;
        four.name = "" + '\u0160' + "tvrtok";
        four.shortName = "" + '\u0160' + 't';
        if (!containsDay(four))
            days.addElement(four);

        DayItem five = new DayItem();
        five.code = "5";
        five.dayNumber = 5;
        five.calendarOrder = 6;
        five.name = "Piatok";
        five.shortName = "Pi";
        if (!containsDay(five))
            days.addElement(five);

        DayItem six = new DayItem();
        six.code = "6";
        six.dayNumber = 6;
        six.calendarOrder = 7;
        six.name = "Sobota";
        six.shortName = "So";
        if (!containsDay(six))
            days.addElement(six);

        DayItem seven = new DayItem();
        seven.code = "7";
        seven.dayNumber = 7;
        seven.calendarOrder = 1;
        seven.name = "Nede" + '\u013E' + "a";
        seven.shortName = "Ne";
        if (!containsDay(seven))
            days.addElement(seven);

        DayItem eight = new DayItem();
        eight.code = "+";
        eight.dayNumber = 8;
        eight.calendarOrder = 1;
        eight.name = "Nede\u013Ea+sviatok";
        eight.shortName = "Ne+sv";
        if (!containsDay(eight))
            days.addElement(eight);

        // create Vector of days names
        dayNames = new Vector();

        // Unlike in days, dayNumber here is the Calendar.DAY_OF_WEEK value and calendarOrder runs
        // 1 to 7 from Monday; all seven items are marked special.
        DayItem day = new DayItem();
        day.name = "Pondelok";
        day.shortName = "Po";
        day.special = true;
        day.dayNumber = 2;
        day.calendarOrder = 1;
        dayNames.addElement(day);

        day = new DayItem();
        day.name = "Utorok";
        day.shortName = "Ut";
        day.special = true;
        day.dayNumber = 3;
        day.calendarOrder = 2;
        dayNames.addElement(day);

        day = new DayItem();
        day.name = "Streda";
        day.shortName = "St";
        day.special = true;
        day.dayNumber = 4;
        day.calendarOrder = 3;
        dayNames.addElement(day);

        day = new DayItem();
        day.name = "" + '\u0160' + "tvrtok";
        day.shortName = "" + '\u0160' + 't';
        day.special = true;
        day.dayNumber = 5;
        day.calendarOrder = 4;
        dayNames.addElement(day);

        day = new DayItem();
        day.name = "Piatok";
        day.shortName = "Pi";
        day.special = true;
        day.dayNumber = 6;
        day.calendarOrder = 5;
        dayNames.addElement(day);

        day = new DayItem();
        day.name = "Sobota";
        day.shortName = "So";
        day.special = true;
        day.dayNumber = 7;
        day.calendarOrder = 6;
        dayNames.addElement(day);

        day = new DayItem();
        day.name = "Nede" + '\u013E' + "a";
        day.shortName = "Ne";
        day.special = true;
        day.dayNumber = 1;
        day.calendarOrder = 7;
        dayNames.addElement(day);

        // Closing ends the use of the stream that the constructor opened.
        data.close();
    }

    /**
     * Linear search of days by code only; days must exist, and load creates it before every call.
     */
    private boolean containsDay(DayItem item)
    {
        for (short i = 0; i < days.size(); i++)
        {
            if (((DayItem) days.elementAt(i)).code.compareTo(item.code) == 0)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Return short number of previous week day.
     * 
     * @param currentDay week day representing as short
     * @return number of previous week day
     */
    public static short previousWeekday(short currentDay)
    {
        short result = 0;

        // Subtracts two and wraps only the result -1 to 6: 5 gives 3, 1 gives 6, and 0 gives -2
        // unchanged.
        if ((result = (short) (currentDay - (short) 2)) == -1)
        {
            result = (short) 6;
        }

        return result;
    }

    /**
     * Return nth day from input date.
     *
     * @param day day of month of the input date
     * @param month month of the input date
     * @param year year of the input date
     * @param numberOfActives number of days to add to the input date
     * @return {@link Time} represented of nth day from input date
     */
    public static Time addDays(byte day, byte month, short year, byte numberOfActives)
    {
        // month is 1-based, hence the -1 index; only one month boundary is handled, so with
        // monthDays 31, day 30 plus 5 gives 35 and becomes day 4 of the next month.
        byte monthDays = CalendarUtils.daysInMonth[month - 1];

        if (day + numberOfActives > monthDays)
        {
            day = (byte) (day + numberOfActives - monthDays);
            month++;

            // December rolls over to January of the next year, e.g. month 13 becomes 1.
            if (month > 12)
            {
                month -= 12;
                year++;
            }
        }
        else
        {
            day = (byte) (day + numberOfActives);
        }

        return new Time(day, month, year);
    }

    /**
     * Return index of active day matching the week day shifted by an offset.
     *
     * @param currentDay week day number (0 means today)
     * @param currentOffset number of days to shift the week day by
     * @return index of active day
     */
    public final byte findDayIndex(short currentDay, byte currentOffset)
    {
        // dayNumber uses the Monday 1 to Sunday 7 numbering of days items and stays 1 if the
        // switch matches no case.
        int dayNumber = 1;
        byte result = 0;
        boolean found = false;

        if (currentDay == 0)
        {
            // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday. Taking the value modulo 7 and
            // mapping 0 to 7 wraps past Saturday. For example, 7 + 1 = 8 gives 1 (Sunday) and
            // 7 + 2 = 9 gives 2 (Monday).
            currentDay = (short) (((short) Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + currentOffset) % (short) 7);

            if (currentDay == 0)
                currentDay = 7;
        }
        else
        {
            // Java keeps the sign of a remainder, so a negative sum gives a negative currentDay
            // that no case below matches, leaving dayNumber at 1.
            currentDay = (short) ((currentDay + currentOffset) % (short) 7);

            if (currentDay == 0)
                currentDay = 7;
        }

        // Converts Calendar numbering (Sunday 1 through Saturday 7) into days numbering; for
        // example, Friday 6 with offset 2 gives 8 % 7 = 1, Sunday, which becomes 7.
        switch (currentDay)
        {
            case 1:
                dayNumber = 7;
                break;

            case 2:
                dayNumber = 1;
                break;

            case 3:
                dayNumber = 2;
                break;

            case 4:
                dayNumber = 3;
                break;

            case 5:
                dayNumber = 4;
                break;

            case 6:
                dayNumber = 5;
                break;

            case 7:
                dayNumber = 6;
                break;
        }

        // Returns the first position in days whose dayNumber matches; for Sunday an item with
        // dayNumber 8 also matches, whichever of the two comes first in days.
        while (!found && result < days.size())
        {
            if ((((DayItem) days.elementAt(result)).dayNumber == dayNumber)
                    || ((dayNumber == 7) && (((DayItem) days.elementAt(result)).dayNumber == dayNumber + 1)))
                found = true;
            else
                result++;
        }

        // When nothing matches, the fixed position 2 is returned.
        if (found)
            return result;
        else
            return 2;
    }

    /**
     * An index of -2 asks for the item count, 7 after load; an index of 0 or more asks for that
     * item's width; -1 and other negative values give 0.
     */
    public final short getCount(short i)
    {
        short value = 0;

        if (i == -2)
            value = (short) dayNames.size();

        if (i > -1)
            value = (short) ((DayItem) dayNames.elementAt(i)).width;

        return value;
    }

    public final short getBase(short index)
    {
        // Every item reports a base of 0.
        return 0;
    }

    public final short findLastEnabled()
    {
        short result = 0;

        // Scans from the last item backwards and returns the first one that is not disabled; if
        // all are disabled or the list is empty, the result is 0.
        for (short i = (short) (dayNames.size() - 1); i >= 0; i--)
        {
            if (!isDisabled(i))
            {
                result = i;
                break;
            }
        }

        return result;
    }

    public final boolean isHighlighted(short i)
    {
        // This and the next two lookups read a flag of dayNames item i, so i must be from 0 to 6
        // after load.
        return ((DayItem) dayNames.elementAt(i)).highlighted;
    }

    public final boolean isDisabled(short i)
    {
        return ((DayItem) dayNames.elementAt(i)).disabled;
    }

    public final boolean isSpecial(short i)
    {
        return ((DayItem) dayNames.elementAt(i)).special;
    }

    public final Vector getItems()
    {
        // Returns null; this source exposes its items only through the index-based methods.
        return null;
    }

    public final void drawItem(Graphics g, int base, int pos, short i, byte mode, boolean isHighlighted)
    {
        // Draws the full name of dayNames item i in the soft-key font; modes other than 2 and 3
        // draw the label starting at base.
        g.setFont(CalendarUtils.softKeyFont);

        String label = ((DayItem) dayNames.elementAt(i)).name;

        int offset = 0;

        // mode 2 centres the label, mode 3 right-aligns it
        if (mode == 2)
        {
            offset = -(CalendarUtils.softKeyFont.stringWidth(label) / 2);
        }
        else if (mode == 3)
        {
            offset = -CalendarUtils.softKeyFont.stringWidth(label);
        }

        // The anchor stays TOP|LEFT because the offset already does the alignment; for example, a
        // 40-pixel label in mode 2 starts at base - 20, one pixel below pos.
        g.drawString(label, base + offset, pos + 1, Graphics.TOP | Graphics.LEFT);
    }
}
