/*
 * Checks CalendarUtils against fixed inputs: UTF-8 decoding within an index range, case conversion
 * with and without diacritics, word wrapping that keeps every space-bearing line within a width,
 * and weekday numbering. The checks run after the class starts Emulator once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class CalendarUtilsTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void decodeUtf8ReadsTwoByteSequencesUpToAnEndIndex() {
        byte[] bytes = { 'x', (byte) 0xC5, (byte) 0xA0, 'a', (byte) 0xC3, (byte) 0xA1, 'y' };
        // The end index is exclusive and 1 skips the first byte: 1 to 6 yields three characters,
        // and 1 to 3 yields only the first two-byte sequence.
        assertEquals("\u0160a\u00e1", CalendarUtils.decodeUtf8(bytes, 1, 6));
        assertEquals("\u0160", CalendarUtils.decodeUtf8(bytes, 1, 3));
    }

    @Test
    public void convertCaseStripsDiacritics() {
        // With both flags true the result is upper case without diacritics; with both false it is
        // lower case and keeps them.
        assertEquals("ZELEZNICNA", CalendarUtils.convertCase("\u017eelezni\u010dn\u00e1".toCharArray(), true, true));
        assertEquals("\u017eelezni\u010dn\u00e1", CalendarUtils.convertCase("\u017dELEZNI\u010cN\u00c1".toCharArray(), false, false));
    }

    @Test
    public void wrapTextBreaksBetweenWordsWithinTheWidth() {
        String text = "\u017delezni\u010dn\u00e1 stanica, z\u00e1padn\u00fd vstup pri depe";
        int width = CalendarUtils.softKeyFont.stringWidth("stanica, z\u00e1padn\u00fd");
        Vector lines = CalendarUtils.wrapText(width, text, null, CalendarUtils.softKeyFont);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // A line may exceed the width only when it holds a single word with no space.
            assertTrue(line, line.indexOf(' ') < 0 || CalendarUtils.softKeyFont.stringWidth(line) <= width);
            joined.append(i == 0 ? "" : " ").append(line);
        }
        assertTrue(lines.size() > 2);
        // Joining the lines with single spaces gives back the text, so wrapping drops only the
        // spaces it breaks at.
        assertEquals(text, joined.toString());
    }

    @Test
    public void dayOfWeekCountsFromSunday() {
        assertEquals(7, CalendarUtils.dayOfWeek(12, 12, 2026));
        assertEquals(2, CalendarUtils.dayOfWeek(1, 1, 2024));
        assertEquals(7, CalendarUtils.dayOfWeek(1, 1, 2000));
    }
}
