package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** An icon in its normal, focused and disabled state. */
public final class ImageUtil {
    public Image normal;
    public Image focused;
    public Image disabled;

    public void load(String path) throws IOException {
        normal = Image.createImage(path);
        // Only one image is loaded, so all three states share it.
        focused = normal;
        disabled = normal;
    }

    /** Returns a copy of the image whose pixels of the given RGB are fully transparent. */
    public static Image withTransparent(Image image, int rgb) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is masked off so only the colour is compared; a matching pixel becomes 0,
            // fully transparent.
            if ((pixels[i] & 0xFFFFFF) == rgb) {
                pixels[i] = 0;
            }
        }
        // true keeps the alpha channel; without it the cleared pixels would be drawn opaque.
        return Image.createRGBImage(pixels, width, height, true);
    }
}
