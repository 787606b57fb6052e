package unnamed;

/**
 * Repaints a MIDI block once its worker has rendered the buffer.
 */
public final class RenderTask implements Runnable {
    private final SequencePanel panel;

    public RenderTask(SequencePanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        // repaint only queues a paint. SequencePanel.run posts this task to the event thread.
        panel.repaint();
    }
}
