package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JOptionPane;

/**
 * An open file in the Z order, and the life every editor's document shares: opened at the front,
 * shown through a working copy beside the file, closed on the answer to the save question.
 */
public class ZOrderEntry {
    /** The document's file. */
    public final File file;
    /** The file its view shows, set once the view shows it. */
    public File shownFile;
    /** Set by MainFrame.openFile: the file belongs to a project; its editor's close leaves it open. */
    boolean inProject;
    private File workingCopy;

    /** Opens the file: its entry goes to the front of the Z order. */
    ZOrderEntry(File file) {
        this.file = file;
        // Index 0 is the front, so every new open goes before the older entries.
        Media.order.add(0, this);
    }

    /** Shows the file: makes its working copy {@code <name>_<n>.<ext>.tmp}, the first free n from 1. */
    final void show() throws IOException {
        File copy;
        int n = 1;
        // Probes n = 1, 2, ...: for a.wav, with a_1.wav.tmp already present, the copy is
        // a_2.wav.tmp.
        while ((copy = beside("_" + n, ".tmp")).exists()) {
            n++;
        }
        // Without REPLACE_EXISTING the copy throws if the name is taken, and workingCopy and
        // shownFile then stay unchanged.
        Files.copy(file.toPath(), copy.toPath());
        workingCopy = copy;
        shownFile = file;
    }

    /** Closes on the answer to the save question (see end), unless the file belongs to a project. */
    final void close(int answer) {
        if (!inProject) {
            end(answer);
        }
    }

    /**
     * Closes on the answer: 0 saves to the file, 1 to {@code <name> NEW.<ext>} beside it, 2 saves
     * nothing, any other cancels. A closed document stays closed; a failed save keeps it open.
     */
    final void end(int answer) {
        // An entry already gone from the order was closed before, so a second end does nothing.
        if (answer < 0 || answer > 2 || !Media.order.contains(this)) {
            return;
        }
        try {
            if (answer < 2) {
                // Answer 1 for a.wav writes "a NEW.wav", replacing an earlier one.
                save(answer == 0 ? file : beside(" NEW", ""));
            }
            release();
        } catch (IOException e) {
            MessageBox.show(e.toString(), file.getName(), JOptionPane.ERROR_MESSAGE);
            // Returning here keeps the working copy and the entry, so end can be tried again.
            return;
        }
        if (workingCopy != null) {
            workingCopy.delete();
        }
        // Removed last, so only a closing that got through save and release leaves the order.
        Media.order.remove(this);
    }

    /** Copies the working copy (the file itself when it was never shown) to the target. */
    void save(File target) throws IOException {
        Files.copy((workingCopy != null ? workingCopy : file).toPath(), target.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Lets go of whatever the document holds open on its file; a copied file holds nothing. */
    void release() throws IOException {
    }

    /** The file beside this one named {@code <name><suffix>.<ext><tail>}. */
    private File beside(String suffix, String tail) {
        String name = file.getName();
        // The last dot splits off the extension: a.b.wav gives a.b + suffix + .wav. With no dot
        // the suffix goes at the end.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            dot = name.length();
        }
        // With no parent folder, File(null, name) resolves the name like new File(name).
        return new File(file.getParentFile(),
                name.substring(0, dot) + suffix + name.substring(dot) + tail);
    }
}
