/*
 * Holds twelve colours: plain, flagged and normalized, each in a light and a dark form, for both
 * background and foreground. The invert method marks a rectangle by flipping its colour bits, so a
 * second call restores it. Every palette method goes through map, which changes only pixels whose
 * colour exactly equals one of the listed colours and leaves all others as they are.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Colours of the MIDI block's drawing and the pixel operations that mark and recolour its buffer:
 * plain, flagged and normalized backgrounds and foregrounds, each light and dark.
 */
public final class RollImageOps {
    public static final Color LIGHT_BACKGROUND = new Color(250, 250, 245);
    public static final Color DARK_BACKGROUND = new Color(40, 40, 48);
    public static final Color LIGHT_FLAGGED_BACKGROUND = new Color(255, 236, 200);
    public static final Color DARK_FLAGGED_BACKGROUND = new Color(72, 56, 32);
    public static final Color LIGHT_NORMALIZED_BACKGROUND = new Color(225, 240, 255);
    public static final Color DARK_NORMALIZED_BACKGROUND = new Color(28, 44, 66);
    public static final Color LIGHT_FOREGROUND = new Color(30, 30, 120);
    public static final Color DARK_FOREGROUND = new Color(150, 200, 255);
    public static final Color LIGHT_FLAGGED_FOREGROUND = new Color(160, 80, 0);
    public static final Color DARK_FLAGGED_FOREGROUND = new Color(255, 190, 90);
    public static final Color LIGHT_NORMALIZED_FOREGROUND = new Color(0, 90, 160);
    public static final Color DARK_NORMALIZED_FOREGROUND = new Color(120, 220, 200);

    private RollImageOps() {
    }

    /**
     * Marks or unmarks the part of image inside r (clipped to it) by inverting its colours.
     */
    public static void invert(BufferedImage image, Rectangle r) {
        // A null image is ignored, but r must not be null.
        if (image == null) {
            return;
        }
        // Clipping keeps setRGB inside the image. For example, on a 100×50 image r = (90, 40, 20,
        // 20) gives the area (90, 40, 10, 10); a rectangle wholly outside gives an area of no
        // width, and the loops never run.
        Rectangle area = r.intersection(new Rectangle(image.getWidth(), image.getHeight()));
        for (int x = area.x; x < area.x + area.width; x++) {
            for (int y = area.y; y < area.y + area.height; y++) {
                // XOR with 0xFFFFFF flips the red, green and blue bytes and keeps alpha, so (250,
                // 250, 245) becomes (5, 5, 10). A marked pixel then matches no palette colour, so
                // map passes it by until it is inverted back.
                image.setRGB(x, y, image.getRGB(x, y) ^ 0xFFFFFF);
            }
        }
    }

    /** Recolours the light palette to the dark one. */
    public static void toDark(BufferedImage image) {
        // Each pair is a light colour followed by its dark counterpart.
        map(image, LIGHT_BACKGROUND, DARK_BACKGROUND, LIGHT_FLAGGED_BACKGROUND, DARK_FLAGGED_BACKGROUND,
                LIGHT_NORMALIZED_BACKGROUND, DARK_NORMALIZED_BACKGROUND, LIGHT_FOREGROUND, DARK_FOREGROUND,
                LIGHT_FLAGGED_FOREGROUND, DARK_FLAGGED_FOREGROUND, LIGHT_NORMALIZED_FOREGROUND, DARK_NORMALIZED_FOREGROUND);
    }

    /** Recolours the dark palette to the light one. */
    public static void toLight(BufferedImage image) {
        map(image, DARK_BACKGROUND, LIGHT_BACKGROUND, DARK_FLAGGED_BACKGROUND, LIGHT_FLAGGED_BACKGROUND,
                DARK_NORMALIZED_BACKGROUND, LIGHT_NORMALIZED_BACKGROUND, DARK_FOREGROUND, LIGHT_FOREGROUND,
                DARK_FLAGGED_FOREGROUND, LIGHT_FLAGGED_FOREGROUND, DARK_NORMALIZED_FOREGROUND, LIGHT_NORMALIZED_FOREGROUND);
    }

    /** Recolours plain and normalized colours to the flagged ones. */
    public static void toFlagged(BufferedImage image) {
        // Plain and normalized colours both become flagged, so that difference is lost here;
        // toUnflagged is told which one to restore.
        map(image, LIGHT_BACKGROUND, LIGHT_FLAGGED_BACKGROUND, LIGHT_NORMALIZED_BACKGROUND, LIGHT_FLAGGED_BACKGROUND,
                DARK_BACKGROUND, DARK_FLAGGED_BACKGROUND, DARK_NORMALIZED_BACKGROUND, DARK_FLAGGED_BACKGROUND,
                LIGHT_FOREGROUND, LIGHT_FLAGGED_FOREGROUND, LIGHT_NORMALIZED_FOREGROUND, LIGHT_FLAGGED_FOREGROUND,
                DARK_FOREGROUND, DARK_FLAGGED_FOREGROUND, DARK_NORMALIZED_FOREGROUND, DARK_FLAGGED_FOREGROUND);
    }

    /** Recolours flagged colours back to plain ones, or to normalized ones when normalized. */
    public static void toUnflagged(BufferedImage image, boolean normalized) {
        // The flag applies to the whole image: every flagged pixel goes back to the same state.
        if (normalized) {
            map(image, LIGHT_FLAGGED_BACKGROUND, LIGHT_NORMALIZED_BACKGROUND, DARK_FLAGGED_BACKGROUND,
                    DARK_NORMALIZED_BACKGROUND, LIGHT_FLAGGED_FOREGROUND, LIGHT_NORMALIZED_FOREGROUND,
                    DARK_FLAGGED_FOREGROUND, DARK_NORMALIZED_FOREGROUND);
        } else {
            map(image, LIGHT_FLAGGED_BACKGROUND, LIGHT_BACKGROUND, DARK_FLAGGED_BACKGROUND, DARK_BACKGROUND,
                    LIGHT_FLAGGED_FOREGROUND, LIGHT_FOREGROUND, DARK_FLAGGED_FOREGROUND, DARK_FOREGROUND);
        }
    }

    /** Swaps plain and normalized colours. */
    public static void swapNormalized(BufferedImage image) {
        // The swap needs only one pass, because each pixel is read once and map stops at its first
        // match. A plain light background becomes normalized and is not mapped back in the same
        // call.
        map(image, LIGHT_BACKGROUND, LIGHT_NORMALIZED_BACKGROUND, LIGHT_NORMALIZED_BACKGROUND, LIGHT_BACKGROUND,
                DARK_BACKGROUND, DARK_NORMALIZED_BACKGROUND, DARK_NORMALIZED_BACKGROUND, DARK_BACKGROUND,
                LIGHT_FOREGROUND, LIGHT_NORMALIZED_FOREGROUND, LIGHT_NORMALIZED_FOREGROUND, LIGHT_FOREGROUND,
                DARK_FOREGROUND, DARK_NORMALIZED_FOREGROUND, DARK_NORMALIZED_FOREGROUND, DARK_FOREGROUND);
    }

    /**
     * Replaces each pixel of colour pairs[2n] by pairs[2n + 1].
     */
    private static void map(BufferedImage image, Color... pairs) {
        // The image must not be null, and pairs must come in even numbers. Each pixel is checked
        // against up to half of pairs.length colours.
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // getRGB includes alpha, and these colours are opaque, so only fully opaque pixels
                // can match.
                int rgb = image.getRGB(x, y);
                for (int n = 0; n < pairs.length; n += 2) {
                    // The first matching pair wins, and break stops any later pair from changing
                    // the pixel again.
                    if (rgb == pairs[n].getRGB()) {
                        image.setRGB(x, y, pairs[n + 1].getRGB());
                        break;
                    }
                }
            }
        }
    }
}
