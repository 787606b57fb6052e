package unnamed;

/**
 * A point of a source's level curve: the time in seconds and the level there.
 */
public final class CurvePoint {
    public final double time;
    public final double level;

    /**
     * Immutable; getCurvePoint makes one with volume and gain already applied.
     */
    public CurvePoint(double time, double level) {
        this.time = time;
        this.level = level;
    }
}
