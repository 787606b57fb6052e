package unnamed;

import java.io.File;
import java.io.IOException;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The wave editor: a WAV file as its session's document, shown in its view once loaded.
 */
public final class WaveEditor extends JInternalFrame {
    public final Session session = new Session();
    public final JLabel view = new JLabel();

    WaveEditor() {
        // The title stays empty until a document loads; the second argument makes the frame
        // resizable.
        super("", true);
        add(view);
    }

    /** Opens the file as the session's document, at the front of the Z order. */
    public ZOrderEntry open(File file) {
        // Constructing the Document puts it at the front of Media.order.
        session.document = new Document(file);
        return session.document;
    }

    /**
     * Closes the document on the answer to the save question (ZOrderEntry.end).
     * @param ask the answer stands for the user's reply.
     * @param removeCopy the working copy is deleted.
     * @param release the file is let go.
     */
    public void close(boolean ask, boolean removeCopy, boolean release, int answer) {
        // Only the answer is passed on, and ZOrderEntry.close leaves a project's file open.
        session.document.close(answer);
    }

    /** Empties the editor. */
    void reset() {
        // The document is dropped here but not closed, so its Z order entry stays.
        session.document = null;
        view.setText("");
        setTitle("");
    }

    /**
     * What the editor has open.
     */
    public static final class Session {
        public Document document;

        /** Loads the document into the view: makes its working copy and shows its file. */
        public void load(JLabel view, WaveEditor editor) {
            try {
                // On failure the view and title keep their earlier text.
                document.show();
            } catch (IOException e) {
                MessageBox.show(e.toString(), document.file.getName(), JOptionPane.ERROR_MESSAGE);
                return;
            }
            view.setText(document.file.getPath());
            editor.setTitle(document.file.getName());
        }
    }

    /**
     * A WAV file open in the editor.
     */
    public static final class Document extends ZOrderEntry {
        Document(File file) {
            super(file);
        }

        public File getSource() {
            return file;
        }
    }
}
