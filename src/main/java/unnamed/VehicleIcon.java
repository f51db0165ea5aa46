/*
 * Pairs an icon image with its name, both given to the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class VehicleIcon {
    public Image image;
    public String name;

    public VehicleIcon(Image image, String name) {
        this.image = image;
        this.name = name;
    }
}
