package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

import sound.vst.VSTSystem;

/**
 * The main window: the wave editor, the loop frame and the MIDI frame on one desktop, and the
 * project the files opened through it belong to. Its main is the program's start.
 */
public final class MainFrame extends JFrame {
    /**
     * The first project gets a fresh processor, and later projects reuse it through newProject.
     */
    public Project project = new Project(new Project.Processor());
    public final WaveEditor waveEditor = new WaveEditor();
    public final LoopFrame loopFrame = new LoopFrame();
    public final MidiFrame midiFrame = new MidiFrame();

    MainFrame() {
        JDesktopPane desktop = new JDesktopPane();
        // Fixed layout: the editor and loop frame sit side by side along the top (420 + 280 = 700
        // wide), with the MIDI frame below, 700 by 260, inside a 720 by 540 window.
        place(desktop, waveEditor, 0, 0, 420, 240);
        place(desktop, loopFrame, 420, 0, 280, 240);
        place(desktop, midiFrame, 0, 240, 700, 260);
        add(desktop);
        setSize(720, 540);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Audio is stopped only when VST is loaded. This runs on closing, before the exit.
                if (VSTSystem.loaded) {
                    VSTSystem.stopAudio();
                }
            }
        });
    }

    private static void place(JDesktopPane desktop, JInternalFrame frame, int x, int y, int w, int h) {
        // Bounds and visibility are set before the frame joins the desktop.
        frame.setBounds(x, y, w, h);
        frame.setVisible(true);
        desktop.add(frame);
    }

    /** Starts an empty project; the old one's files go to the processor. */
    public void newProject() {
        // Handing over before replacing matters: the new project shares the processor, so the old
        // files wait there until process() runs.
        project.handOver();
        project = new Project(project.processor);
    }

    /**
     * Reads the project again: with no project file kept, its files go to the processor and it
     * comes back empty.
     */
    public void reloadProject() {
        // The same project object stays in use, now empty.
        project.handOver();
    }

    /** Opens the file into the project, in the editor its extension names (.wav, .klp, .mid). */
    public void openFile(File file) {
        // The extension is compared in lower case, so ".WAV" also works. Any other extension opens
        // nothing and adds nothing to the project.
        String name = file.getName().toLowerCase();
        ZOrderEntry entry = null;
        if (name.endsWith(".wav")) {
            entry = waveEditor.open(file);
        } else if (name.endsWith(".klp")) {
            entry = loopFrame.open(file);
        } else if (name.endsWith(".mid")) {
            entry = midiFrame.open(file);
        }
        // entry is null when no editor matched or the MIDI frame refused the file.
        if (entry != null) {
            project.add(entry);
        }
    }

    /** Closes the wave editor's view of its document. */
    public void closeWave() {
        waveEditor.reset();
    }

    /** Closes the loop frame's view of its file. */
    public void closeLoop() {
        loopFrame.reset();
    }

    /**
     * Closes the front document on the answer to the save question (ZOrderEntry.end).
     * @param ask the answer stands for the user's reply.
     */
    public void discard(boolean ask, int answer) {
        // Index 0 is the front of the Z order, and Vector.get throws when the order is empty. Only
        // answer is passed on.
        Media.get(0).close(answer);
    }

    /** Shows the main window, starts VST's worker and, with the argument {@code test}, the self-test. */
    public static void main(String[] args) {
        MainFrame frame = new MainFrame();
        frame.setVisible(true);
        if (VSTSystem.loaded) {
            // The worker thread is registered with VSTSystem before it starts.
            Thread t = new Thread(new VSTSystem());
            VSTSystem.setWorkerThread(t);
            t.start();
        }
        // Only the first argument is checked.
        if (args.length > 0 && args[0].equals("test")) {
            new Thread(new TestRunner(frame)).start();
        }
    }
}
