package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Colours of the MIDI block's drawing and the pixel operations that mark and recolour its buffer.
 * Backgrounds: plain a/b, flagged c/d, normalized e/f; foregrounds: plain g/h, flagged i/j,
 * normalized k/l (the first of each pair light, the second dark).
 */
public final class RollImageOps {
    public static final Color a = new Color(250, 250, 245);
    public static final Color b = new Color(40, 40, 48);
    public static final Color c = new Color(255, 236, 200);
    public static final Color d = new Color(72, 56, 32);
    public static final Color e = new Color(225, 240, 255);
    public static final Color f = new Color(28, 44, 66);
    public static final Color g = new Color(30, 30, 120);
    public static final Color h = new Color(150, 200, 255);
    public static final Color i = new Color(160, 80, 0);
    public static final Color j = new Color(255, 190, 90);
    public static final Color k = new Color(0, 90, 160);
    public static final Color l = new Color(120, 220, 200);

    private RollImageOps() {
    }

    /**
     * Marks or unmarks the part of image inside r (clipped to it) by inverting its colours.
     */
    public static void a(BufferedImage image, Rectangle r) {
        if (image == null) {
            return;
        }
        Rectangle area = r.intersection(new Rectangle(image.getWidth(), image.getHeight()));
        for (int x = area.x; x < area.x + area.width; x++) {
            for (int y = area.y; y < area.y + area.height; y++) {
                image.setRGB(x, y, image.getRGB(x, y) ^ 0xFFFFFF);
            }
        }
    }

    /**
     * Same as a(image, r).
     */
    public static void b(BufferedImage image, Rectangle r) {
        a(image, r);
    }

    /** Recolours the light palette to the dark one. */
    public static void a(BufferedImage image) {
        map(image, a, b, c, d, e, f, g, h, i, j, k, l);
    }

    /** Recolours the dark palette to the light one. */
    public static void b(BufferedImage image) {
        map(image, b, a, d, c, f, e, h, g, j, i, l, k);
    }

    /** Recolours plain and normalized colours to the flagged ones. */
    public static void c(BufferedImage image) {
        map(image, a, c, e, c, b, d, f, d, g, i, k, i, h, j, l, j);
    }

    /** Recolours flagged colours back to plain, or to normalized when m. */
    public static void a(BufferedImage image, boolean m) {
        if (m) {
            map(image, c, e, d, f, i, k, j, l);
        } else {
            map(image, c, a, d, b, i, g, j, h);
        }
    }

    /** Swaps plain and normalized colours. */
    public static void d(BufferedImage image) {
        map(image, a, e, e, a, b, f, f, b, g, k, k, g, h, l, l, h);
    }

    /**
     * Replaces each pixel of colour pairs[2n] by pairs[2n + 1].
     */
    private static void map(BufferedImage image, Color... pairs) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                for (int n = 0; n < pairs.length; n += 2) {
                    if (rgb == pairs[n].getRGB()) {
                        image.setRGB(x, y, pairs[n + 1].getRGB());
                        break;
                    }
                }
            }
        }
    }
}
