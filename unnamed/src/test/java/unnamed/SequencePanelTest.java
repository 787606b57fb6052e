/*
 * Drives SequencePanel inside a visible JFrame, using a two-note MIDI file written before each
 * test. Tests poll by painting the panel into an image on the event thread until its top-left
 * pixel has the expected frame colour. They then read pixels of getWaveformImage to check note
 * placement, flag colours, selection inversion and range clamping. Other tests read back, field by
 * field with DataFile, the record that exportTo writes. The last test checks replaceText,
 * compareFiles and mergeFiles against copies of the file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The MIDI block (SequencePanel over a CurveSource) in a shown frame: loading and drawing, edits,
 * its saved record, replacing and merging its file.
 */
public class SequencePanelTest {
    // 131 rows: key 60 is drawn at row 127 - 60 = 67, from 0.5 s to 1.0 s = columns 50..99 (100 a
    // second); key 72 follows from 1.5 s to 2.0 s, the sequence's end.
    private static final int W = 400, H = 131, NOTE_Y = 68;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A fresh folder and MIDI file are made for each test, since replaceText and mergeFiles change
     * which file the panel points at.
     */
    private File dir, mid;
    private JFrame frame;
    private SequencePanel panel;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        mid = new File(dir, "block.mid");
        Sequence seq = new Sequence(Sequence.PPQ, 480); // 120 bpm: 960 ticks a second
        Track track = seq.createTrack();
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), 480));
        // Key 60 ends with a NOTE_ON of velocity 0 at tick 960 while key 72 ends with a real
        // NOTE_OFF at 1920, so the drawing is tested with both forms; key 72 spans columns 150 to
        // 199.
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 0), 960));
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 72, 100), 1440));
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 72, 0), 1920));
        // Type 1 is the multi-track MIDI file format.
        MidiSystem.write(seq, 1, mid);
        panel = new SequencePanel();
        // The panel is given explicit bounds because a JLayeredPane lays out nothing itself;
        // showing the frame realises the panel before it is painted.
        panel.setBounds(0, 0, W, H);
        JLayeredPane surface = new JLayeredPane();
        surface.setPreferredSize(new Dimension(W, H));
        surface.add(panel);
        frame = new JFrame();
        frame.setContentPane(surface);
        frame.pack();
        frame.setVisible(true);
    }

    @After
    public void tearDown() {
        frame.dispose();
    }

    /** Starts a render and waits until the panel paints it (its frame in the plain foreground). */
    private BufferedImage render() throws Exception {
        panel.reset();
        return painted(RollImageOps.LIGHT_FOREGROUND);
    }

    /** Waits until the panel paints its buffer, its frame in the given colour. */
    private BufferedImage painted(Color frame) throws Exception {
        BufferedImage shot = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        // Polls up to 200 times at 50 ms, about 10 s, repainting on the event thread each time; if
        // the colour never arrives, the assert after the loop fails the test.
        for (int n = 0; n < 200 && shot.getRGB(0, 0) != frame.getRGB(); n++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                Graphics g = shot.getGraphics();
                panel.paintComponent(g);
                g.dispose();
            });
        }
        assertEquals(frame.getRGB(), shot.getRGB(0, 0));
        return shot;
    }

    /** Checks the background left of the note and the note's colour in the buffer. */
    private void assertColours(Color background, Color note) {
        // Column 20 lies before the note's columns 50 to 99 and column 60 inside them, both on row
        // NOTE_Y.
        assertEquals(background.getRGB(), panel.getWaveformImage().getRGB(20, NOTE_Y));
        assertEquals(note.getRGB(), panel.getWaveformImage().getRGB(60, NOTE_Y));
    }

    @Test
    public void loadsAndDraws() throws Exception {
        assertFalse(panel.loadFile(new File(dir, "none.mid"), null));
        File text = tmp.newFile("text.mid");
        Files.write(text.toPath(), "not a MIDI file".getBytes());
        // A missing file and a file with non-MIDI content both make loadFile return false.
        assertFalse(panel.loadFile(text, null));

        assertTrue(panel.loadFile(mid, null));
        BufferedImage shot = render();
        BufferedImage buffer = panel.getWaveformImage();
        // The buffer is as wide as the panel, 400 columns, although the sequence fills only 200.
        assertEquals(W, buffer.getWidth());
        assertColours(RollImageOps.LIGHT_BACKGROUND, RollImageOps.LIGHT_FOREGROUND);
        // Column 50 is the note on at 0.5 s, column 49 lies just before it, and column 120 lies
        // past the note off at column 99.
        assertEquals(RollImageOps.LIGHT_FOREGROUND.getRGB(), buffer.getRGB(50, NOTE_Y)); // the note on
        assertEquals(RollImageOps.LIGHT_BACKGROUND.getRGB(), buffer.getRGB(49, NOTE_Y)); // before it
        assertEquals(RollImageOps.LIGHT_BACKGROUND.getRGB(), buffer.getRGB(120, NOTE_Y)); // after the note off
        // Key 72 is twelve rows above key 60, and column 160 lies inside its span of 150 to 199.
        assertEquals(RollImageOps.LIGHT_FOREGROUND.getRGB(), buffer.getRGB(160, NOTE_Y - 12));
        assertEquals(RollImageOps.LIGHT_FOREGROUND.getRGB(), shot.getRGB(60, NOTE_Y)); // painted on the panel

        // A MIDI frame that can't load a file keeps its document, and the file stays out of the Z order.
        MidiFrame midiFrame = new MidiFrame();
        ZOrderEntry good = midiFrame.open(mid);
        assertNull(midiFrame.open(new File(dir, "none.mid")));
        assertSame(good, midiFrame.document);
        // open returns null for a missing file and leaves the earlier document in place, and only
        // the loaded file entered Media, which close then removes.
        assertFalse(Media.contains(new File(dir, "none.mid")));
        midiFrame.close(false, true, 0);
        assertFalse(Media.contains(mid));
    }

    @Test
    public void editsRecolourMarkAndSet() throws Exception {
        assertTrue(panel.loadFile(mid, null));
        render();
        panel.setPreview(false);
        painted(RollImageOps.LIGHT_FOREGROUND);
        panel.setMonoMix(true);
        // The colours are read straight after each setter, without waiting for a paint, so every
        // flag recolours the existing buffer at once: mono mix gives the dark pair and normalize
        // its own pair.
        assertColours(RollImageOps.DARK_BACKGROUND, RollImageOps.DARK_FOREGROUND);
        panel.setMonoMix(false);
        panel.setNormalize(true);
        assertColours(RollImageOps.LIGHT_NORMALIZED_BACKGROUND, RollImageOps.LIGHT_NORMALIZED_FOREGROUND);
        // Played columns stream into the buffer at their level: 0.79 of the quarter height about H / 4.
        panel.song.processSamples(new int[4410], 0.5, 0.05, 1, 1, false);
        painted(RollImageOps.LIGHT_NORMALIZED_FOREGROUND);
        // The checked pixel is column 0, row H / 4 - 20 = 12.
        assertEquals(RollImageOps.LIGHT_FOREGROUND.getRGB(), panel.getWaveformImage().getRGB(0, H / 4 - 20));
        panel.setNormalize(false);
        panel.setFadeIn(true);
        assertColours(RollImageOps.LIGHT_FLAGGED_BACKGROUND, RollImageOps.LIGHT_FLAGGED_FOREGROUND);
        panel.setFadeIn(false);
        assertColours(RollImageOps.LIGHT_BACKGROUND, RollImageOps.LIGHT_FOREGROUND);
        panel.setFadeOut(true);
        assertColours(RollImageOps.LIGHT_FLAGGED_BACKGROUND, RollImageOps.LIGHT_FLAGGED_FOREGROUND);
        panel.setFadeOut(false);
        panel.setTrimSilence(true);
        panel.setReverse(true); // reverse shows plain over the other flags
        assertColours(RollImageOps.LIGHT_BACKGROUND, RollImageOps.LIGHT_FOREGROUND);
        panel.setReverse(false);
        // Clearing reverse brings back trim silence's flagged colours, so that flag stayed set
        // underneath.
        assertColours(RollImageOps.LIGHT_FLAGGED_BACKGROUND, RollImageOps.LIGHT_FLAGGED_FOREGROUND);
        panel.setTrimSilence(false);
        assertColours(RollImageOps.LIGHT_BACKGROUND, RollImageOps.LIGHT_FOREGROUND);
        assertTrue(!panel.isMonoMix() && !panel.isNormalize() && !panel.isFadeIn() && !panel.isFadeOut()
                && !panel.isTrimSilence() && !panel.isReverse());

        // A selected column shows the background's RGB with its low 24 bits inverted.
        int inverted = RollImageOps.LIGHT_BACKGROUND.getRGB() ^ 0xFFFFFF;
        // Start and end given in reverse order still select columns 200 to 299, and setting the
        // same range again clears it, as setChannelRange does below.
        panel.setSelection(300, 200); // upside down
        assertEquals(inverted, panel.getWaveformImage().getRGB(250, 10));
        assertEquals(RollImageOps.LIGHT_BACKGROUND.getRGB(), panel.getWaveformImage().getRGB(150, 10));
        panel.setSelection(200, 300);
        assertEquals(RollImageOps.LIGHT_BACKGROUND.getRGB(), panel.getWaveformImage().getRGB(250, 10));
        panel.setChannelRange(0, 200, 300);
        assertEquals(inverted, panel.getWaveformImage().getRGB(250, 10));
        panel.setChannelRange(0, 200, 300);
        assertEquals(RollImageOps.LIGHT_BACKGROUND.getRGB(), panel.getWaveformImage().getRGB(250, 10));

        panel.setSampleRange(-50, 500); // clamped to 0..200 (end time 2 s)
        render();
        // Column 199 is the last selected one and column 200 the first past the clamped end.
        assertEquals(inverted, panel.getWaveformImage().getRGB(199, 10));
        assertEquals(RollImageOps.LIGHT_BACKGROUND.getRGB(), panel.getWaveformImage().getRGB(200, 10));

        panel.setTitle("Block");
        panel.setVolume(-6);
        assertEquals("Block", panel.getTitle());
        assertEquals(-6, panel.getVolume(), 0);
        // applyRange takes seconds and refuses a start past the sequence's 2 s end.
        assertFalse(panel.applyRange(3, 4, false)); // starts after the end
        assertTrue(panel.applyRange(0, 0.5, false));
        assertEquals(0.5, panel.getDuration(), 0);
        assertTrue(panel.applyRange(0.75, 2, false));
        assertEquals(0.25, panel.getStartTime(), 1e-9);
        panel.setDuration(0.25, false);
        assertEquals(0.25, panel.getDuration(), 0);
    }

    @Test
    public void exportsItsRecord() throws Exception {
        assertTrue(panel.loadFile(mid, null));
        panel.setTitle("Block");
        panel.setVolume(-6);
        panel.setFadeIn(true);
        panel.setFadeOut(true);
        panel.setNormalize(true);
        File data = new File(dir, "block.dat");
        DataFile out = new DataFile(data, "rw");
        // Every read below must follow the field order exportTo uses, since a change to that order
        // shifts all the later reads.
        assertTrue(panel.exportTo(out, dir, null));
        out.close();

        DataFile in = new DataFile(data, "r");
        assertEquals("Block", in.readString());
        assertFalse(in.readBoolean()); // dark mode
        // The file name and the full path that follow are each preceded by a true flag.
        assertTrue(in.readBoolean());
        assertEquals("block.mid", in.readString());
        assertTrue(in.readBoolean());
        assertEquals(mid.getPath(), in.readString());
        assertEquals(-6, in.readDouble(), 0);
        assertEquals(2, in.readDouble(), 1e-9); // end time
        // Duration reads 0 while length is 2, since no duration was set on this block.
        assertEquals(0, in.readDouble(), 0); // duration
        assertEquals(2, in.readDouble(), 1e-9); // length
        assertTrue(in.readBoolean()); // fade in
        assertFalse(in.readBoolean()); // trim silence
        assertTrue(in.readBoolean()); // fade out
        assertTrue(in.readBoolean()); // normalize
        assertFalse(in.readBoolean()); // reverse
        assertFalse(in.readBoolean()); // remove offset
        assertThrows(EOFException.class, in::readBoolean); // the record ends there
        in.close();

        out = new DataFile(data, "rw");
        // With nothing loaded, exportTo still succeeds, writing an empty title and false for the
        // first three flags.
        assertTrue(new SequencePanel().exportTo(out, dir, null)); // no source loaded
        out.close();
        in = new DataFile(data, "r");
        assertEquals("", in.readString());
        assertFalse(in.readBoolean() || in.readBoolean() || in.readBoolean());
        in.close();
    }

    @Test
    public void replacesAndMergesItsFile() throws Exception {
        assertTrue(panel.loadFile(mid, null));
        panel.setVolume(-6);
        File copy = new File(dir, "copy.mid");
        // replaceText writes the loaded sequence to the given path and switches the panel to that
        // file and title, while the volume is kept.
        assertTrue(panel.replaceText(copy.getPath(), "Copy"));
        assertEquals(copy, panel.getOutputFile());
        assertEquals("Copy", panel.getTitle());
        assertEquals(-6, panel.getVolume(), 0);
        Track track = MidiSystem.getSequence(copy).getTracks()[0];
        assertEquals(5, track.size()); // four notes and the end of track
        MidiMessage on = track.get(2).getMessage();
        // Index 2 is key 72's note on at tick 1440, so the copy keeps the events' order and ticks.
        assertEquals(1440, track.get(2).getTick());
        assertEquals(72, ((ShortMessage) on).getData1());

        assertEquals(1, panel.compareFiles(mid, copy)); // not the loaded file
        panel.setFadeIn(true);
        // mergeFiles returns 0 on success and makes the second file the loaded one, titled from
        // its name, while the fade flag and volume carry over.
        assertEquals(0, panel.mergeFiles(copy, mid));
        assertEquals(mid, panel.getOutputFile());
        assertEquals("block.mid", panel.getTitle());
        assertTrue(panel.isFadeIn());
        assertEquals(-6, panel.getVolume(), 0);
        // mergeFiles returns -1 when the second file is missing, and the panel keeps its loaded
        // file.
        assertEquals(-1, panel.mergeFiles(mid, new File(dir, "none.mid")));
        assertEquals(mid, panel.getOutputFile()); // the loaded file stays
    }
}
