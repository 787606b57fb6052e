package unnamed;

import java.io.File;
import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;

/**
 * The MIDI frame: a MIDI file as its document, drawn by a SequencePanel in a layered pane.
 */
public final class MidiFrame extends JInternalFrame {
    /**
     * Fixed panel height in pixels. Only the width follows the sequence length.
     */
    private static final int ROLL_HEIGHT = 200;

    public Document document;
    private final SequencePanel panel = new SequencePanel();

    MidiFrame() {
        super("", true);
        JLayeredPane surface = new JLayeredPane();
        // JLayeredPane has no layout manager, so the panel appears only at the bounds that bind
        // sets.
        surface.add(panel);
        add(surface);
    }

    /**
     * Opens the file at the front of the Z order and shows it: makes its working copy and draws it.
     * A file the panel can't load is reported and answers null; the current document stays.
     */
    public ZOrderEntry open(File file) {
        // Loading comes first. On failure the panel keeps its source and the frame keeps its
        // document.
        if (!panel.loadFile(file, null)) {
            MessageBox.show(file.getPath(), file.getName(), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // The document is replaced only after a successful load. The previous one is not closed
        // here.
        document = new Document(file);
        bind();
        try {
            // A failed show is reported, but the file still opens and its document is returned.
            document.show();
        } catch (IOException e) {
            MessageBox.show(e.toString(), file.getName(), JOptionPane.ERROR_MESSAGE);
        }
        setTitle(file.getName());
        refresh();
        return document;
    }

    /** Drops the edits: the file is read again, not modified. */
    public void clearEdits() {
        // The panel's source is closed, then the document's file is loaded afresh, and bind points
        // the sequencer at the new source.
        panel.closeSource();
        panel.loadFile(document.file, null);
        bind();
    }

    /** Draws the document again. */
    public void refresh() {
        panel.reset();
    }

    /**
     * Closes the document on the answer to the save question (ZOrderEntry.end).
     * @param ask the answer stands for the user's reply.
     * @param release the file is let go.
     */
    public void close(boolean ask, boolean release, int answer) {
        // Only answer reaches the document.
        document.close(answer);
    }

    /** Binds the sequence loaded in the panel to the document; the panel is sized to its length. */
    private void bind() {
        document.sequencer.midiData = panel.song;
        // Width in columns is factor times length, rounded up. For example, 100 columns per second
        // and 12.345 s give 1235.
        panel.setBounds(0, 0, (int) Math.ceil(ZoomSettings.columnsPerSecond * panel.song.length), ROLL_HEIGHT);
    }

    /**
     * A MIDI file open in the frame.
     */
    public static final class Document extends ZOrderEntry {
        public final Sequencer sequencer = new Sequencer();

        Document(File file) {
            super(file);
        }

        public boolean isModified() {
            return sequencer.midiData.isModified();
        }

        /** Writes the open sequence to the target as a MIDI file. */
        @Override
        void save(File target) throws IOException {
            CurveSource midiData = sequencer.midiData;
            try {
                // The output is closed before the write result is checked, so a false result still
                // closes it.
                CurveSource out = new CurveSource(target, null);
                boolean written = out.writeRange(midiData, 0, midiData.length);
                out.close();
                if (!written) {
                    throw new IOException(target.getPath());
                }
            } catch (InvalidMidiDataException e) {
                // MIDI data errors are wrapped as IOException to match the save signature.
                throw new IOException(e);
            }
        }

        @Override
        void release() throws IOException {
            // Closes whichever source the sequencer holds now.
            sequencer.midiData.close();
        }
    }

    /**
     * What plays the document: the open CurveSource.
     */
    public static final class Sequencer {
        public CurveSource midiData;
    }
}
