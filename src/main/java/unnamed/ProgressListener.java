/*
 * Shows loading progress, driven by advance. ResourceReader calls advance once per chunk it reads,
 * and each call adds to done and repaints the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The loading screen: a bar of done against total, or the count while total is 0. */
public class ProgressListener extends Canvas {
    public int total;
    public int done;

    public void advance(int step) {
        done += step;
        repaint();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int y = getHeight() / 2;
        g.setColor(CalendarUtils.colorBackground);
        g.fillRect(0, 0, width, getHeight());
        g.setColor(CalendarUtils.colorSlate);
        g.setFont(CalendarUtils.softKeyFont);
        if (total > 0) {
            g.drawRect(10, y, width - 20, 10);
            // The bar is 20 px narrower than the screen, and done is capped at total. For example,
            // width 240, total 50 and done 25 fill 220*25/50 = 110 px.
            g.fillRect(10, y, (width - 20) * Math.min(done, total) / total, 10);
        } else {
            g.drawString(String.valueOf(done), width / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
