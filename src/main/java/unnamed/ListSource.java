package unnamed;

import javax.microedition.lcdui.Graphics;

/** The rows of a list screen: index -2 of getCount is the number of rows. */
public abstract class ListSource {
    public abstract short getCount(short index);

    /**
     * Screen sets the colour for a selected or plain row before each call.
     */
    public abstract void drawItem(Graphics graphics, int x, int y, short index, byte align, boolean selected);
}
