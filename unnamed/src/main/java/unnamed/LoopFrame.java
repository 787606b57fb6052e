package unnamed;

import java.io.File;
import java.io.IOException;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The loop frame: a loop file, handled as the file it is, shown in its loop view once refreshed.
 */
public final class LoopFrame extends JInternalFrame {
    public File file;
    public final Loop loop = new Loop();
    private ZOrderEntry entry;

    LoopFrame() {
        // The title stays empty until refresh shows a file. The second argument makes the frame
        // resizable.
        super("", true);
        add(loop);
    }

    /** Opens the file, at the front of the Z order. */
    public ZOrderEntry open(File file) {
        this.file = file;
        // Each open makes a new entry, and the frame no longer holds the previous one.
        entry = new ZOrderEntry(file);
        return entry;
    }

    /**
     * Closes the file on the answer to the save question (ZOrderEntry.end).
     * @param ask the answer stands for the user's reply.
     */
    public void close(boolean ask, int answer) {
        // Only answer is passed on to the entry.
        entry.close(answer);
    }

    /** Empties the frame. */
    public void reset() {
        file = null;
        entry = null;
        loop.setText("");
        setTitle("");
    }

    /**
     * The view of the open loop.
     */
    public final class Loop extends JLabel {
        /** Shows the open file: makes its working copy and shows its name. */
        public void refresh() {
            try {
                // Needs open to have run since the last reset, because reset clears entry and
                // file.
                entry.show();
            } catch (IOException e) {
                // After a failed show the label and title keep what they showed before.
                MessageBox.show(e.toString(), file.getName(), JOptionPane.ERROR_MESSAGE);
                return;
            }
            setText(file.getPath());
            LoopFrame.this.setTitle(file.getName());
        }
    }
}
