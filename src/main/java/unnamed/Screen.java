package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The full-screen list: a header with the clock, the rows of the shown list, the soft keys. */
public final class Screen extends Canvas {
    public static final byte LINES = 0;

    public byte view;
    public short cursor;
    public short top;
    private Session session;

    public Screen(Session session) {
        this.session = session;
        setFullScreenMode(true);
        CalendarUtils.scrollX = getWidth();
        (new Timer()).schedule(new TimerTask() {
            public void run() {
                CalendarUtils.colonBlink = !CalendarUtils.colonBlink;
                repaint();
            }
        }, 0, 500);
    }

    private String[] softKeys() {
        return new String[] { "Ob\u013e\u00faben\u00e9", "Vybra\u0165", "Koniec" };
    }

    private String title() {
        return "Linky";
    }

    private ListSource list() {
        return session.routes;
    }

    private int rowHeight() {
        return CalendarUtils.softKeyFontHeight + 3;
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int bottom = getHeight() - (CalendarUtils.menuFontHeight + 4);
        CalendarUtils.scrollX = width;
        g.setColor(CalendarUtils.colorBackground);
        g.fillRect(0, 0, width, getHeight());
        g.setColor(CalendarUtils.colorBlueGray);
        g.fillRect(0, 0, width, CalendarUtils.headerFontHeight + 2);
        g.setColor(CalendarUtils.colorBlack);
        g.setFont(CalendarUtils.headerFont);
        g.drawString(title(), 2, 1, Graphics.TOP | Graphics.LEFT);
        CalendarUtils.drawClock(g, width);
        int y = CalendarUtils.headerFontHeight + 4;
        ListSource list = list();
        short count = list.getCount((short) -2);
        short shown = (short) ((bottom - y) / rowHeight());
        if (cursor < top) {
            top = cursor;
        }
        if (cursor >= top + shown) {
            top = (short) (cursor - shown + 1);
        }
        for (short i = top; i < count && i < top + shown; i++, y += rowHeight()) {
            if (i == cursor) {
                g.setColor(CalendarUtils.colorSlate);
                g.fillRect(0, y, width, rowHeight());
                g.setColor(CalendarUtils.colorLight);
            } else {
                g.setColor(CalendarUtils.colorBlack);
            }
            list.drawItem(g, 2, y, i, (byte) 0, i == cursor);
        }
        CalendarUtils.drawSoftKeys(g, width, bottom, softKeys());
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -6) {
            command(0);
        } else if (keyCode == -7) {
            command(2);
        } else {
            int action = getGameAction(keyCode);
            if (action == FIRE) {
                command(1);
            } else if (action == UP || action == DOWN) {
                short count = list().getCount((short) -2);
                cursor = (short) Math.max(0, Math.min(count - 1, cursor + (action == UP ? -1 : 1)));
            }
        }
        repaint();
    }

    protected void pointerPressed(int x, int y) {
        HitArea[] areas = { CalendarUtils.leftCommandArea, CalendarUtils.middleCommandArea, CalendarUtils.rightCommandArea };
        for (int key = 0; key < 3; key++) {
            if (areas[key] != null && x >= areas[key].left && x <= areas[key].right && y >= areas[key].top && y <= areas[key].bottom) {
                command(key);
                repaint();
                return;
            }
        }
    }

    private void command(int key) {
        if (softKeys()[key] == null) {
            return;
        }
        if (key == 2) {
            session.exit();
        }
    }
}
