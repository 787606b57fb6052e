package unnamed;

/**
 * A block of interleaved full-scale samples passed through the track mixer.
 */
public final class AudioBuffer {
    public int[] samples = null;
    public int length = 0;
    /** Samples of the block that hold data. */
    public int filled = 0;
    public boolean active = false;
    /** Time of the block in seconds. */
    public double position = 0;
    /** Length of the block in seconds. */
    public double step = 0;

    /**
     * Replaces samples with a zeroed array of size, so the whole block counts as filled: length
     * and filled both become size.
     */
    public final void allocate(int size) {
        samples = new int[size];
        length = size;
        filled = size;
    }
}
