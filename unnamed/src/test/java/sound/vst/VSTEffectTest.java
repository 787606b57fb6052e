/*
 * Exercises VSTEffect across its whole life on a plug-in file created empty in a temporary folder:
 * load, open and close the editor, set the buffer size, play, save and restore parameters through
 * DataFile, process samples, stop and unload. Parameters go out with writeObject and come back
 * with readObject. Each restored set is then checked by running apply and comparing the changed
 * sample array. A further test switches the shared VSTSystem.loaded flag off, expects every call
 * to refuse, and restores the flag afterwards.
 */
package sound.vst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.DataFile;

public class VSTEffectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int[] samples() {
        // Mixes large, mid-sized and tiny values of both signs, so halving also shows truncation
        // toward zero: 1 becomes 0 and -8 becomes -4.
        return new int[]{1 << 30, -(1 << 30), 3 << 20, 0, 8, -8, 1, 2};
    }

    // Applies the effect to samples() and returns them
    private static int[] apply(VSTEffect effect) {
        int[] data = samples();
        // A sample count of 4 is passed with an 8-int array and a null output, and the result is
        // read back from data, so the effect is expected to write into its input.
        assertTrue(effect.apply(data, null, 4, 1f, 0, 0, 0, null, null, 0, 0));
        return data;
    }

    // Reads the effect's parameters from the file
    private static boolean read(VSTEffect effect, File f) throws Exception {
        DataFile in = new DataFile(f, "r");
        try {
            return effect.readObject(in);
        } finally {
            in.close();
        }
    }

    @Test
    public void loadsPlaysProcessesSavesAndUnloads() throws Exception {
        VSTEffect effect = new VSTEffect(tmp.newFile("plug.so"), "plug");
        assertTrue(effect.loadPlugin());
        assertTrue(effect.showEditor());
        assertTrue(effect.closeEditor());
        effect.setBufferSize(4);
        assertTrue(effect.startPlay());

        File saved = tmp.newFile("saved.dat");
        DataFile out = new DataFile(saved, "rw");
        assertTrue(effect.writeObject(out));
        out.close();

        // Parameter 0 (the stand-in's gain) set to 0.5 through a stream
        File half = tmp.newFile("half.dat");
        out = new DataFile(half, "rw");
        // The record is a count of one, then a long parameter index of 0 and the double value, the
        // layout readObject consumes.
        out.writeInt(1);
        out.writeLong(0);
        out.writeDouble(0.5);
        out.close();
        assertTrue(read(effect, half));
        // At gain 0.5 every sample halves: 1 << 30 becomes 1 << 29, 3 << 20 becomes 3 << 19, and
        // the odd 1 truncates to 0.
        assertArrayEquals(new int[]{1 << 29, -(1 << 29), 3 << 19, 0, 4, -4, 0, 1}, apply(effect));

        // The saved parameters put the gain back to 1
        assertTrue(read(effect, saved));
        assertArrayEquals(samples(), apply(effect));

        effect.stopPlay();
        // After unload, showEditor, startPlay and writeObject fail, and a second unloadPlugin also
        // returns false, so one load permits one unload.
        assertTrue(effect.unloadPlugin());
        assertFalse(effect.showEditor());
        assertFalse(effect.startPlay());
        out = new DataFile(tmp.newFile("after.dat"), "rw");
        assertFalse(effect.writeObject(out));
        out.close();
        assertFalse(effect.unloadPlugin());
    }

    @Test
    public void missingPluginFileFailsToLoad() {
        assertFalse(new VSTEffect(new File(tmp.getRoot(), "none.so"), "none").loadPlugin());
    }

    @Test
    public void everyCallRefusesWhenVstIsNotLoaded() throws Exception {
        VSTEffect effect = new VSTEffect(tmp.newFile("plug.so"), "plug");
        // VSTSystem.loaded is static and shared by every test, so it is saved here and restored in
        // finally even when an assertion fails.
        boolean loaded = VSTSystem.loaded;
        VSTSystem.loaded = false;
        try {
            assertFalse(effect.loadPlugin());
            assertFalse(effect.showEditor());
            assertFalse(effect.closeEditor());
            assertFalse(effect.startPlay());
            assertFalse(effect.readObject(null));
            assertFalse(effect.writeObject(null));
            assertFalse(effect.apply(samples(), null, 4, 1f, 0, 0, 0, null, null, 0, 0));
            assertFalse(effect.unloadPlugin());
        } finally {
            VSTSystem.loaded = loaded;
        }
    }
}
