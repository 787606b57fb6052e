package unnamed;

/**
 * Zoom of the MIDI block's drawing.
 */
public final class ZoomSettings {

    /** Columns per second. */
    public static double a = 100;

    private ZoomSettings() {
    }
}
