package unnamed;

/**
 * Zoom of the MIDI block's drawing.
 */
public final class ZoomSettings {

    /** Columns per second. */
    public static double columnsPerSecond = 100;

    /**
     * Only the static field is used; there are no instances.
     */
    private ZoomSettings() {
    }
}
