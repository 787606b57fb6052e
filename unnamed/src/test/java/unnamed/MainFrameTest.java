/*
 * Runs the program's built-in self test in a child JVM and watches its console output. It first
 * builds a working folder holding a short WAV, a three-byte .klp file and a one-note MIDI file,
 * each with a copy in BACKUP. It then starts unnamed.MainFrame with the argument test in that
 * folder and collects the merged output on a reader thread. Waiting ends on set markers or on a
 * failure line, after which the child is killed and the folder deleted. The output must then hold
 * all six test headings and no line starting with Fail.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class MainFrameTest {

    /** The program's start with the argument test runs TestRunner to its end without a failure. */
    @Test(timeout = 300000)
    public void selfTestPasses() throws Exception {
        File dir = Files.createTempDirectory("maintest").toFile();
        // With / as the separator this becomes nested folders c:, Other, TESTS and MAINTEST inside
        // the temp directory, which is also the child's working directory.
        File test = new File(dir, "c:/Other/TESTS/MAINTEST");
        File backup = new File(test, "BACKUP");
        backup.mkdirs();
        // 1600 bytes are 800 mono 16-bit frames, a tenth of a second at 8000 Hz, all silent.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[1600]),
                new AudioFormat(8000, 16, 1, true, false), 800), AudioFileFormat.Type.WAVE,
                new File(test, "Wave.wav"));
        Files.write(new File(test, "Loop.klp").toPath(), new byte[] {1, 2, 3});
        Sequence sequence = new Sequence(Sequence.PPQ, 480);
        Track track = sequence.createTrack();
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), 0));
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 480));
        MidiSystem.write(sequence, 0, new File(test, "Midi.mid"));
        for (String name : new String[] {"Wave.wav", "Loop.klp", "Midi.mid"}) {
            Files.copy(new File(test, name).toPath(), new File(backup, name).toPath());
        }

        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // The child reuses this JVM's class path and native library path so it loads the same
        // code, and stderr is merged into stdout so a single reader sees everything.
        Process child = new ProcessBuilder(java,
                "-cp", System.getProperty("java.class.path"),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "unnamed.MainFrame", "test").directory(dir).redirectErrorStream(true).start();
        // A copy-on-write list lets the reader thread append while the main thread scans the list
        // in await and the asserts.
        List<String> lines = new CopyOnWriteArrayList<>();
        new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(child.getInputStream()))) {
                for (String line; (line = in.readLine()) != null;) {
                    lines.add(line);
                }
            } catch (IOException e) {
                lines.add(e.toString());
            }
        }).start();
        // Test 6's last steps make the loop's working copy and discard it; one pause and a check follow.
        File loopCopy = new File(test, "Loop_1.klp.tmp");
        try {
            // If one wait ends early on a failure line or the child's exit, the later waits return
            // at once and the asserts below report the collected output.
            await(child, lines, () -> lines.contains("Test 6..."));
            await(child, lines, loopCopy::exists);
            await(child, lines, () -> !loopCopy.exists());
            Thread.sleep(2000);
        } finally {
            // The child is killed even after a successful run; sorting paths in reverse deletes
            // files before their folders.
            child.destroyForcibly().waitFor();
            Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        for (int n = 1; n <= 6; n++) {
            assertTrue(String.join("\n", lines), lines.contains("Test " + n + "..."));
        }
        for (String line : lines) {
            assertFalse(String.join("\n", lines), line.startsWith("Fail"));
        }
    }

    /** Waits until the condition holds, the run stops on a failure, or the program ends. */
    private static void await(Process child, List<String> lines, BooleanSupplier condition)
            throws InterruptedException {
        // The whole output is checked on every pass, so a Fail or Test problem line anywhere ends
        // the wait.
        while (child.isAlive() && !condition.getAsBoolean()
                && lines.stream().noneMatch(l -> l.startsWith("Fail") || l.startsWith("Test problem"))) {
            Thread.sleep(20);
        }
    }
}
