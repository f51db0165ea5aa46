/*
 * Shared static state and helpers for a MIDP screen: theme colors, role fonts and icons, weekday
 * and leap-year arithmetic, number formatting and case conversion, and drawing of the clock, the
 * soft-key bar and per-day item markers. Role fonts such as menuFont and clockFont start as the
 * default font and are swapped by applyFont, and the drawing methods read them at call time, so
 * applyFont has to run before a repaint for a change to show. wrapText and drawItems agree on item
 * width through measureItems, which counts the same commas, parentheses, icons and codes that
 * drawItems paints. drawSoftKeys refreshes the three command HitArea fields whenever it draws a
 * label.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static and the class declares no instance fields, so all callers read and write
 * the same shared values.
 */
public final class CalendarUtils {

    public static int selectedIndex;

    public static Image backgroundImage;
    public static Image headerImage;
    public static Image cursorImage;
    public static Image checkedIcon;
    public static Image focusedCheckedIcon;
    public static Image uncheckedIcon;
    public static Image arrowIcon;

    public static byte menuState = 1;
    public static boolean busy = false;
    public static boolean paused = false;
    public static boolean running = false;

    public static boolean soundEnabled = true;

    public static boolean fullScreen = false;
    /**
     * Read by wrapText, together with showLabels, when it reserves room for items; drawItems takes
     * its flags as parameters instead.
     */
    public static boolean showIcons = true;

    public static boolean showLabels = true;

    public static boolean dirty = false;
    public static boolean visible = true;

    public static short pauseDelay = 60;

    public static short gapSize = 2;
    public static short maxWidth = 120;
    public static short minWidth = 60;

    /**
     * Hours added to the system hour in drawClock; it may be negative, because drawClock wraps the
     * sum back into 0..23.
     */
    public static short timeOffset = 0;

    public static byte fontIndex = 3;

    public static int scrollX = 0;
    public static int scrollY = 0;

    public static short cellWidth = 36;
    public static short cellHeight = 9;

    public static boolean inverted = false;

    public static boolean enabled = true;
    public static Image logoImage;

    public static byte[] dayFlags = new byte[7];
    public static boolean autoRepeat = true;

    /**
     * Set by drawSoftKeys only when the matching label is non-null, so each area keeps its
     * previous value (initially null) while its label is absent.
     */
    public static HitArea leftCommandArea = null;
    public static HitArea middleCommandArea = null;
    public static HitArea rightCommandArea = null;

    /**
     * Colors are 0xRRGGBB ints passed straight to Graphics.setColor; several fields hold the same
     * value but are separate, so changing one leaves the others as they are.
     */
    public static int colorWhite = 0xFFFFFF;
    public static int colorBlack = 0x000000;
    public static int colorGray = 0x808080;
    public static int colorDarkGray = 0x554F8E;
    public static int colorYellow = 0xFFFF00;
    public static int colorTextNormal = 0x828282;
    public static int colorTextShadow = 0x000000;
    public static int colorSubtle = 0x443F8E;
    public static int colorBarBackground = 0x554F8E;
    public static int colorLight = 0xFFFFFF;
    public static int colorPanel = 0xE8E8E8;
    public static int colorNone = 0x000000;
    public static int colorGreen = 0x008000;
    public static int colorHighlight = 0xFFFF00;
    public static int colorTint = 0x000000;
    public static int colorEmpty = 0x000000;
    public static int colorZero = 0x000000;
    public static int colorDarkRed = 0xAA0000;
    public static int colorBackground = 0xFFFFFF;
    public static int colorNavy = 0x000080;
    public static int colorFrame = 0xFFFFFF;
    public static int colorBlueGray = 0x9B96C8;
    public static int colorSlate = 0x554F8E;
    public static int colorDefault = 0x000000;
    public static int colorLightPanel = 0xE8E8E8;
    public static int colorRed = 0xFF0000;
    public static int colorSilver = 0xC0C0C0;
    public static int colorTransparent = 0x000000;

    /**
     * default font
     */
    public static Font defaultFont = Font.getDefaultFont();
    /**
     * defaultFont height
     */
    public static short defaultFontHeight = (short)defaultFont.getHeight();
    /**
     * default font bold
     */
    public static Font boldDefaultFont = Font.getFont(Font.getFont(Font.FONT_STATIC_TEXT).getFace(), Font.STYLE_BOLD, Font.getDefaultFont().getSize());
    /**
     * boldDefaultFont height
     */
    public static short boldFontHeight = (short)boldDefaultFont.getHeight();
    /**
     * small font
     */
    public static Font smallFont = Font.getFont(Font.getFont(Font.FONT_STATIC_TEXT).getFace(), Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * smallFont height
     */
    public static short smallFontHeight = (short)smallFont.getHeight();
    /**
     * small bold font
     */
    public static Font smallBoldFont = Font.getFont(Font.getFont(Font.FONT_STATIC_TEXT).getFace(), Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * smallBoldFont height
     */
    public static short smallBoldFontHeight = (short)smallBoldFont.getHeight();
    /**
     * medium font
     */
    public static Font mediumFont = Font.getFont(Font.getFont(Font.FONT_STATIC_TEXT).getFace(), Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * mediumFont height
     */
    public static short mediumFontHeight = (short)mediumFont.getHeight();
    /**
     * medium font bold
     */
    public static Font mediumBoldFont = Font.getFont(Font.getFont(Font.FONT_STATIC_TEXT).getFace(), Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * mediumBoldFont height
     */
    public static short mediumBoldFontHeight = (short)mediumBoldFont.getHeight();
    /**
     * large font
     */
    public static Font largeFont = Font.getFont(Font.getFont(Font.FONT_STATIC_TEXT).getFace(), Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * largeFont height
     */
    public static short largeFontHeight = (short)largeFont.getHeight();
    /**
     * large bold font
     */
    public static Font largeBoldFont = Font.getFont(Font.getFont(Font.FONT_STATIC_TEXT).getFace(), Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * largeBoldFont height
     */
    public static short largeBoldFontHeight = (short)largeBoldFont.getHeight();
    /**
     * header font
     */
    public static Font headerFont = defaultFont;
    /**
     * header font height
     */
    public static short headerFontHeight = defaultFontHeight;
    /**
     * menu item font
     */
    public static Font menuFont = defaultFont;
    /**
     * menu item font height
     */
    public static short menuFontHeight = defaultFontHeight;
    /**
     * soft key font
     */
    public static Font softKeyFont = defaultFont;
    /**
     * soft key font height
     */
    public static short softKeyFontHeight = defaultFontHeight;
    /**
     * bold soft key font
     */
    public static Font softKeyBoldFont = boldDefaultFont;
    /**
     * bold soft key font height
     */
    public static short softKeyBoldFontHeight = boldFontHeight;
    /**
     * clock font
     */
    public static Font clockFont = smallFont;
    /**
     * clock font height
     */
    public static short clockFontHeight = smallFontHeight;
    /**
     * clock font bold
     */
    public static Font clockBoldFont = boldDefaultFont;
    /**
     * clock bold font height
     */
    public static short clockBoldFontHeight = boldFontHeight;
    /**
     * list item font
     */
    public static Font listFont = smallFont;
    /**
     * list item font height
     */
    public static short listFontHeight = smallFontHeight;
    /**
     * title font
     */
    public static Font titleFont = defaultFont;
    /**
     * title height
     */
    public static short titleFontHeight = defaultFontHeight;
    /**
     * title bold font
     */
    public static Font titleBoldFont = boldDefaultFont;

    /**
     * When false, drawClock skips the colon but still leaves its space, so the hour and minute
     * digits don't move.
     */
    public static boolean colonBlink = false;

    /*
     * day of the week related
     */
    public static byte[] centuryDayTable = new byte[] { 0, 5, 3, 1 };
    /**
     * Indexed by 1-based month, so entry 0 isn't read for months 1..12; centuryDayTable above is
     * indexed by (year / 100) % 4.
     */
    public static byte[] monthDayTable = new byte[] { 0, 6, 2, 2, 5, 7, 3, 5, 1, 4, 6, 2, 4 };
    /**
     * Zero-based by month, with February fixed at 28; leap years are not reflected in this table.
     */
    public static byte[] daysInMonth =
                   new byte[] { 31,28,31,30,31,30,31,31,30,31,30,31};
    /**
     * Indexed by the 1..7 result of dayOfWeek; the empty entry at 0 lets that result be used
     * directly without subtracting one.
     */
    public static String[] dayNames = new String[] { "", "Ne", "Po", "Ut", "St", "\u0160t", "Pi", "So" };

    /**
     * Maps common accented diacritic characters to its non diacritic variants
     */
    public static short[][] diacriticMapping = new short[][] {
            {'Á', 'A'}, {'Č', 'C'}, {'Ď', 'D'}, {'É', 'E'},
            {'Ě', 'E'}, {'Í', 'I'}, {'Ň', 'N'}, {'Ó', 'O'},
            {'Ř', 'R'}, {'Š', 'S'}, {'Ť', 'T'}, {'Ú', 'U'},
            {'Ů', 'U'}, {'Ý', 'Y'}, {'Ž', 'Z'}};

    /**
     * Maps Characters that need different handling when changing a case of a string
     */
    public static short[] accentedCharacterRanges = new short[] {
            'Á', 'É', 'Í', 'Ó', 'Ú', 'Ý', 'Č' ,'Ď' ,'Ě' ,'Ň' ,'Ř' ,'Š' ,'Ť' ,'Ů' ,'Ž'};


    /**
     * Picks a plain and bold font pair by fontSize (0 default, 1 small, 2 medium, 3 large) and
     * stores it into the role slot chosen by fontPlace (0 header through 6 list title). Any other
     * fontSize keeps the default pair, and any other fontPlace changes nothing. Only places 2, 4
     * and 6 take the bold font; place 4 replaces only clockBoldFont, and place 6 sets
     * titleBoldFont without a matching height field.
     */
    public static void applyFont(byte fontPlace, byte fontSize) {
        Font tmpFont = defaultFont;
        short tmpFontHeight = defaultFontHeight;
        Font tmpBoldFont = boldDefaultFont;
        short tmpBoldFontHeight = boldFontHeight;
        if (fontSize == 0) { //default
            tmpFont = defaultFont;
            tmpFontHeight = defaultFontHeight;
            tmpBoldFont = boldDefaultFont;
            tmpBoldFontHeight = boldFontHeight;
        }
        if (fontSize == 1) {    //small
            tmpFont = smallFont;
            tmpFontHeight = smallFontHeight;
            tmpBoldFont = smallBoldFont;
            tmpBoldFontHeight = smallBoldFontHeight;
        }
        if (fontSize == 2) {   //medium
            tmpFont = mediumFont;
            tmpFontHeight = mediumFontHeight;
            tmpBoldFont = mediumBoldFont;
            tmpBoldFontHeight = mediumBoldFontHeight;
        }
        if (fontSize == 3) {   //large
            tmpFont = largeFont;
            tmpFontHeight = largeFontHeight;
            tmpBoldFont = largeBoldFont;
            tmpBoldFontHeight = largeBoldFontHeight;
        }
        if (fontPlace == 0) {      //Header
            headerFont = tmpFont;
            headerFontHeight = tmpFontHeight;
        }
        if (fontPlace == 1) {  // menu font
            menuFont = tmpFont;
            menuFontHeight = tmpFontHeight;
        }
        if (fontPlace == 2) {  // software menu keys
            softKeyFont = tmpFont;
            softKeyFontHeight = tmpFontHeight;

            softKeyBoldFont = tmpBoldFont;
            softKeyBoldFontHeight = tmpBoldFontHeight;
        }
        if (fontPlace == 3) {  // clock font
            clockFont = tmpFont;
            clockFontHeight = tmpFontHeight;
        }
        if (fontPlace == 4) {  // clock bold font
            clockBoldFont = tmpBoldFont;
            clockBoldFontHeight = tmpBoldFontHeight;
        }
        if (fontPlace == 5) {  // list item font
            listFont = tmpFont;
            listFontHeight = tmpFontHeight;
        }
        if (fontPlace == 6) {  // list item title font
            titleFont = tmpFont;
            titleFontHeight = tmpFontHeight;
            titleBoldFont = tmpBoldFont;
        }
    }

    /**
     * Tests the absolute distance from 2000 for divisibility by 4, so years before 2000 are
     * handled too: 2024 gives 24 and true, 1990 gives 10 and false.
     */
    public static boolean isLeapYear(short year) {
        int extra = (year > 2000) ? (year - 2000) : (2000 - year);
        return (extra % 4) == 0;
    }

    /**
     * Returns a value from 1 to 7 that indexes dayNames, with month 1-based and year given in
     * full. The sum combines a century code, the two-digit year, the leap days counted by (year %
     * 100) / 4, a month code and the day, reduced modulo 7 and shifted to start at 1.
     */
    public static byte dayOfWeek(int day, int month, int year)
    {
        byte w = (byte)((centuryDayTable[((year / 100) % 4)] + (year % 100) + (year % 100) / 4 + monthDayTable[month] + day) % 7 + 1);
        // January and February of a leap year come before the leap day that the sum already
        // counted, so the result steps back one; short-circuiting means w is only decremented when
        // both earlier tests pass, and a w of 1 that drops to 0 wraps to 7.
        if (isLeapYear((short)year) && month < 3 && --w == 0) {
            w = 7;
        }
        return w;
    }

    /**
     * Handles at most two-byte sequences: a byte above 127 gives its low five bits shifted left by
     * six, combined with the low six bits of the next byte, which is then skipped; for example
     * 0xC5 0xA0 gives 0x0160. count is an end index compared with i rather than a length from pos,
     * and reading also stops at buf.length.
     */
    public static String decodeUtf8(byte[] buf, int pos, int count) {
        String result = "";
        for (int i=pos; i < count && i < buf.length; i++) {
            if ((char)(buf[i] & 255) > 127) {
                result += (char) (((char) (buf[i] & 255) & 0x1f)<<6 | ((char) (buf[i+1] & 255) & 0x3f));
                i++;
            } else {
                result += (char) (buf[i]& 255);
            }
        }
        return result;
    }

    /**
     * Pads each part to two digits, so 9 and 5 give "09:05"; values of 10 or more are printed as
     * they are.
     */
    public static String formatTime(byte hour, byte minute) {
        String result = hour < 10 ? "0"+hour : String.valueOf(hour);
        result += ":";
        result += minute < 10 ? "0"+minute : String.valueOf(minute);
        return result;
    }

    /**
     * Day and month are padded to two digits and joined with dots, and the year is appended
     * without padding.
     */
    public static String formatDate(byte day,byte month,short year) {
        String result = day < 10 ? "0"+day : String.valueOf(day);
        result += ".";
        result += month < 10 ? "0"+month : String.valueOf(month);
        result += ".";
        result += String.valueOf(year);
        return result;
    }

    /**
     * Same two-digit padding as formatTime, so 7 gives "07" and 12 gives "12".
     */
    public static String padTwoDigits(byte time) {
        if (time < 10) return "0"+time;
        return String.valueOf(time);
    }

    /**
     * create alpha gradient image with fixed slope
     * @param width int
     * @param height int
     * @return Image
     */
    public static Image createGradientImage(int width, int height) {
        // The byte -86 has the bit pattern 0xAA, so shifting it left by 24 puts 0xAA in the alpha
        // byte; the shift pushes the byte's sign-extension bits out of the int.
        byte am = -86;   // initial alpha
        int[] imageData = new int[width*height];
        for (int i = 0; i < imageData.length; i++) {
            // The gray level falls linearly by row: row i/width is scaled by 255000/height and
            // then divided by 1000, so for height 100 row 0 is 255 and row 99 is 255 - 252450/1000
            // = 3. With a width or height of 0 the array is empty and this line never runs, so
            // there is no division by zero.
            int slopeY = 255-(255000/height)*(i/width)/1000;
            // The same level goes into red, green and blue, so every pixel is a gray; plain
            // addition works because the four byte fields don't overlap.
            imageData[i] = (am << 24) + (slopeY*256*256) + (slopeY*256) + slopeY;
        }
        // processAlpha is true so that the 0xAA alpha is kept in the resulting image.
        return Image.createRGBImage(imageData, width, height, true);
    }

    /**
     * draw clock at the top, right aligned
     *
     * @param g Graphics object for drawing
     * @param x right edge
     */
    public static synchronized void drawClock(Graphics g, int x) {
        g.setColor(CalendarUtils.colorBlack);
        Calendar cal = Calendar.getInstance();
        // The sum is wrapped into 0..23: hour 22 with offset 3 gives 25 and then 1, and hour 1
        // with offset -3 gives -2 and then 22.
        short hours = (short)(cal.get(Calendar.HOUR_OF_DAY) + timeOffset);
        if (hours > 23) hours %= 24;
        if (hours < 0) {
            hours = (short)(24 + hours);
        }
        String time =
                (   (hours < 10)
                    ? "0"
                    : "")
                    +
                String.valueOf(hours);
        String minutes = (cal.get(Calendar.MINUTE) < 10 ? "0":"")+cal.get(Calendar.MINUTE);
        g.setFont(clockFont);

        // Positions are laid out right to left from x minus a 2-pixel margin; the hour's slot is
        // measured with the minutes string, which is also two digits, so the three pieces sit side
        // by side.
        g.drawString(time, x - 2 - (clockFont.stringWidth(minutes)+clockFont.stringWidth(":")+clockFont.stringWidth(minutes)), 1, Graphics.TOP|Graphics.LEFT);
        // The colon's slot is reserved whether or not it is drawn, so toggling colonBlink between
        // repaints makes it blink without shifting the digits.
        if (colonBlink) g.drawString(":", x - 2 - (clockFont.stringWidth(minutes)+clockFont.stringWidth(":")), 1, Graphics.TOP|Graphics.LEFT);
        g.drawString(minutes, x - 2 - (clockFont.stringWidth(minutes)), 1, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * draw softkeys menu
     *
     * @param g Graphics object for drawing
     * @param width int screen width
     * @param yPoint int y Point
     * @param buttonLabels String[] array of labels
     */
    public static synchronized void drawSoftKeys(Graphics g, int width, int yPoint, String[] buttonLabels) {
        // The bar is menuFontHeight plus 4 pixels tall, starting at yPoint, with a black line
        // drawn along its top edge.
        g.setFont(menuFont);
        g.setColor(CalendarUtils.colorBarBackground);
        g.fillRect(0, yPoint, width, 1+menuFontHeight + 1 + 2);
        g.setColor(0);
        g.drawLine(0, yPoint, width, yPoint);
        g.setColor(CalendarUtils.colorLight);

        // The width is split into thirds: the left label sits at x 1, the middle label is centered
        // in the middle third, and the right label ends 1 pixel from the right edge. For width 240
        // and a 40-pixel middle label, x is 80 + 40 - 20 = 100.
        int softKeyGap = (width)/3;
        // buttonLabels needs at least three entries; a null entry is neither drawn nor given a new
        // HitArea, so the area stored by an earlier call stays in place.
        if (buttonLabels[0] != null) {
            g.drawString(buttonLabels[0], 1, yPoint + 1 + 1, Graphics.TOP|Graphics.LEFT);
            // Each HitArea is built from the x bounds of its third and y bounds from yPoint - 2 to
            // yPoint plus the font height plus 4.
            leftCommandArea = new HitArea(1, yPoint-2,width/3, yPoint+menuFont.getHeight() + 1 + 1 + 2);
        }
        if (buttonLabels[1] != null) {
            g.drawString(buttonLabels[1], softKeyGap + (softKeyGap)/2 - menuFont.stringWidth(buttonLabels[1])/2, yPoint + 1 + 1, Graphics.TOP|Graphics.LEFT);
            middleCommandArea = new HitArea(1+width/3, yPoint-2, 2*(width/3), yPoint+menuFont.getHeight() + 1 + 1 + 2);
        }
        if (buttonLabels[2] != null) {
            g.drawString(buttonLabels[2], width - (1 + menuFont.stringWidth(buttonLabels[2])), yPoint + 1 + 1, Graphics.TOP|Graphics.LEFT);
            rightCommandArea = new HitArea(1+2*(width/3), yPoint-2,width, yPoint+menuFont.getHeight() + 1 + 1 + 2);
        }
    }

    // splits text at spaces into lines that fit in width
    public static Vector wrapText(int width, String text, Vector imgs, Font font) {
        Vector lines = new Vector();
        String lastLine = "";
        String str = text.trim();
        // width of the items drawn beside the text
        short imagesSize;
        // imagesSize is the width reserved beside the text for the day items, measured with
        // parentheses and the current showLabels and showIcons flags; fullImagesSize keeps that
        // value so it can be restored later.
        short fullImagesSize = imagesSize = measureItems(imgs, font, showLabels, showIcons, true);

        // Each pass emits one line: trailing words move onto lastLine until the rest fits together
        // with imagesSize or is down to a single word, which is added even if it is wider than
        // width. The moved words become the input of the next pass, and empty or whitespace-only
        // text gives an empty Vector.
        while (str.compareTo("") != 0) {
            while (str.lastIndexOf(' ') > -1
                    && font.stringWidth(str) + imagesSize > width) {
                lastLine = str.substring(str.lastIndexOf(' ') + 1, str
                        .length())
                        + " " + lastLine;
                str = str.substring(0, str.lastIndexOf(' '));
                // a single remaining word gets the items beside it
                if (str.lastIndexOf(' ') == -1) {
                    imagesSize = fullImagesSize;
                    continue;
                }
                // Once a multi-word line has had to drop a word, the item width is no longer
                // reserved, and it stays 0 for the following lines unless one of them shrinks to a
                // single word.
                imagesSize = 0;
            }
            lines.addElement(str);
            str = lastLine.trim();
            lastLine = "";
        }
        return lines;
    }


    // get space needed for items to draw
    public static short measureItems(Vector imgs, Font font, boolean drawLabels, boolean drawIcons, boolean drawParentheses) {
        // Null or empty imgs give 0. With labels, the total is one comma per gap between items,
        // plus " ()" when parentheses are requested, plus each item's normal icon width when it
        // has an icon and drawIcons is set, or else the width of its code. Without labels a single
        // marker is counted: checkedIcon's width or a "*". For three text items that is two commas
        // plus the three codes.
        short width = 0;
        if (imgs != null && imgs.size() > 0) {
            if (drawLabels) {
                //add ","
                width = (short)((imgs.size()-1)* font.stringWidth(",")+(drawParentheses?font.stringWidth(" ()"):0));
                //add width of labels
                for (short i = 0; i < imgs.size(); i++) {
                    width += (short)((((DayItem)imgs.elementAt(i)).icon != null && drawIcons)
                             ? ((DayItem)imgs.elementAt(i)).icon.normal.getWidth()
                             : font.stringWidth(((DayItem)imgs.elementAt(i)).code));
                }
            } else {
                if (drawIcons) {
                    // checkedIcon has to be loaded before this branch runs; its width stands for
                    // whichever of the three state icons drawItems draws.
                    width = (short)(checkedIcon.getWidth()+(drawParentheses?font.stringWidth(" ()"):0));
                } else {
                    width = (short)(font.stringWidth("*")+(drawParentheses?font.stringWidth(" ()"):0));
                }
            }
        }
        return width;
    }



    // draw items - (labels or icons)
    public static void drawItems(Graphics g, int x, int y, Vector imgs, Font f, boolean isFocused, boolean isCurrent, boolean drawLabels, boolean drawIcons, boolean drawParentheses) {
        // Draws left to right, advancing x by each piece's width in the same order that
        // measureItems sums them, so a caller can reserve space first and then draw into it.
        if (imgs != null && imgs.size() > 0) {
            // set color
            if (isCurrent) {
                // Current items use colorHighlight when focused and colorGreen otherwise; all
                // other items use colorTextNormal.
                if (isFocused) {
                    g.setColor(colorHighlight);
                } else {
                    g.setColor(colorGreen);
                }
            } else {
                g.setColor(colorTextNormal);
            }
            if (drawParentheses) {
                g.drawString(" (", x, y, Graphics.TOP|Graphics.LEFT);
                x += f.stringWidth(" (");
            }
            if (drawLabels) {
                for (short i = 0; i < imgs.size(); i++) {
                    if (i != 0) {
                        // draw comma
                        g.drawString(",", x, y, Graphics.TOP|Graphics.LEFT);
                        x += f.stringWidth(",");
                    }
                    // The icon variant follows the same state as the color (focused, normal, or
                    // disabled when not current), but its size and the advance always come from
                    // the normal variant.
                    if (((DayItem)imgs.elementAt(i)).icon != null && drawIcons) {
                        Image im = isCurrent ? (isFocused
                                                ? ((DayItem)imgs.elementAt(i)).icon.focused
                                        : ((DayItem)imgs.elementAt(i)).icon.normal)
                                           : ((DayItem)imgs.elementAt(i)).icon.disabled;

                        // Centers the icon on the font's vertical middle as y + h - (h/2 + ih/2);
                        // for a font height of 14 and an icon height of 10 this is y + 2.
                        g.drawImage(im, x, y+f.getHeight()-((f.getHeight()/2)+((DayItem)imgs.elementAt(i)).icon.normal.getHeight()/2), Graphics.TOP|Graphics.LEFT);
                        x += ((DayItem)imgs.elementAt(i)).icon.normal.getWidth();
                    } else {
                        g.drawString(((DayItem)imgs.elementAt(i)).code, x, y, Graphics.TOP|Graphics.LEFT);
                        x += f.stringWidth(((DayItem)imgs.elementAt(i)).code);
                    }
                }
            } else if (drawIcons) {
                // Without labels, one marker stands for all items, chosen by the same state;
                // checkedIcon's height and width place it whichever variant is drawn.
                g.drawImage(isCurrent ?
                                      (isFocused
                                               ? CalendarUtils.focusedCheckedIcon
                                               : CalendarUtils.checkedIcon
                                      )
                                      : CalendarUtils.uncheckedIcon
                            , x, y+f.getHeight()-((f.getHeight()/2)+CalendarUtils.checkedIcon.getHeight()/2), Graphics.TOP|Graphics.LEFT);
                x += CalendarUtils.checkedIcon.getWidth();
            } else {
                g.drawString("*", x, y, Graphics.TOP|Graphics.LEFT);
                x += f.stringWidth("*");
            }
            // The closing parenthesis doesn't advance x because nothing is drawn after it.
            if (drawParentheses)
                g.drawString(")", x, y, Graphics.TOP|Graphics.LEFT);
        }
    }

    // true if the character is listed in accentedCharacterRanges
    private static boolean isAccented(char c) {
        boolean result = false;
        // The loop condition tests result, so the scan stops at the first match.
        for (int i = 0; !result && i < accentedCharacterRanges.length; i++) {
            if (c == accentedCharacterRanges[i]) result = true;
        }
        return result;
    }

    /**
     * Performs string case change - toUpper or toLower
     * respecting case conversion of accented characters for czech alphabet
     * @param inputChars input characters
     * @param upper true if toUpper, false if toLower conversion is required
     * @param stripDiactricGlyphs Strip diacritic glyph from character
     * @return converted String
     */
    public static String convertCase(char[] inputChars, boolean upper, boolean stripDiactricGlyphs) {
        // Works in place: inputChars itself is changed and then also returned as a String, so a
        // caller that passes a shared array sees it altered.
        for (int i1 = 0; i1 < inputChars.length; i1++) {
            // Perform capitalization
            if ((inputChars[i1] >= 0x00C1) && (inputChars[i1] <= 0x017E)) {
                inputChars[i1]= (inputChars[i1] > 0x00FF)
                 //Latin Extended-A: cases differ by 1
                 ? (isAccented(inputChars[i1])
                         ? upper
                           ? inputChars[i1]
                           : (char)(inputChars[i1]+0x0001)
                         : upper && Character.isLowerCase(inputChars[i1])
                           ? (char)(inputChars[i1]-0x0001)
                           : inputChars[i1]
                   )
                 //Latin-1 Supplement: cases differ by 0x20
                 : (isAccented(inputChars[i1])
                         ? (upper
                            ? inputChars[i1]
                            : (char)(inputChars[i1]+0x0020)
                           )
                         : upper && Character.isLowerCase(inputChars[i1])
                           ? (char)(inputChars[i1]-0x0020)
                           : inputChars[i1]
                  );

            } else {
                // Outside that range the platform's own Character case mapping is used.
                inputChars[i1] = upper
                                 ? Character.toUpperCase(inputChars[i1])
                                 : Character.toLowerCase(inputChars[i1]);
            }
            // Stripping runs after the case change, and diacriticMapping lists only uppercase
            // letters, so accents are removed only from characters that end up uppercase; for
            // example 0x00E1 raised becomes 0x00C1 and then 'A'.
            if (stripDiactricGlyphs) {
                boolean found = false;
                for (int i2 = 0; !found && i2 < diacriticMapping.length; i2++) {
                    if (inputChars[i1] == diacriticMapping[i2][0]) {
                        inputChars[i1] = (char) diacriticMapping[i2][1];
                        found = true;
                    }
                }
            }
        }
        return String.valueOf(inputChars);
    }

}
