package unnamed;

/**
 * Progress of a premix, updated once per whole second reached: the frames handed to the sink at
 * those updates (a block each) and the whole seconds reached.
 */
public final class RenderTarget {
    public final Sink sink = new Sink();

    public static final class Sink {
        private long frames = 0;
        private int position = 0;

        /** Counts the frames from offset to count of the block handed on at an update. */
        public final void writeFrames(int offset, int count) {
            // Adds count minus offset. For example, offset 256 and count 1024 add 768. count below
            // offset subtracts.
            frames += count - offset;
        }

        public final long getFrames() {
            return frames;
        }

        public final void setPosition(int seconds) {
            // Whole seconds, not frames.
            position = seconds;
        }

        public final int getPosition() {
            return position;
        }
    }
}
