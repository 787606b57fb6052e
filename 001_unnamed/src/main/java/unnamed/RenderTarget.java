package unnamed;

/**
 * Progress of a premix: the frames rendered and the seconds reached.
 */
public final class RenderTarget {
    public final Sink sink = new Sink();

    public static final class Sink {
        private long frames = 0;
        private int position = 0;

        /** Counts the frames from offset to count of a rendered block. */
        public final void writeFrames(int offset, int count) {
            frames += count - offset;
        }

        public final long getFrames() {
            return frames;
        }

        public final void setPosition(int seconds) {
            position = seconds;
        }

        public final int getPosition() {
            return position;
        }
    }
}
