/*
 * Checks VSTSystem's static plug-in catalogue and its worker thread. The folder scan should count
 * only files whose names have a base, a dot and the matched extension, in either letter case.
 * Scanning a folder that does not exist empties the list, and each allocated id is larger than the
 * one before. The second test runs a VSTSystem on its own thread and ends it through the class's
 * static calls.
 */
package sound.vst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.PackedText;

public class VSTSystemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scansPluginFolderAndAllocatesIds() throws Exception {
        // The extension the scan compares against
        String ext = new PackedText(new long[]{3163517107404238375L, 1785912922475338777L}).toString();
        File dir = tmp.newFolder("plugins");
        // Only a and b should match: c has another extension, d lacks the dot, the bare dot name
        // has no base, and the .bak name ends differently.
        for (String name : new String[]{"a." + ext, "b." + ext.toUpperCase(), "c.txt", "d" + ext,
                "." + ext, "e." + ext + ".bak"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        VSTSystem.scanPluginDirectory(dir.getPath());
        assertEquals(2, VSTSystem.getPluginCount());
        Set<String> names = new TreeSet<>();
        names.add(VSTSystem.getPluginFile(0).getName());
        names.add(VSTSystem.getPluginFile(1).getName());
        assertEquals(Set.of("a." + ext, "b." + ext.toUpperCase()), names);

        VSTSystem.scanPluginDirectory(new File(dir, "missing").getPath());
        assertEquals(0, VSTSystem.getPluginCount());

        int first = VSTSystem.allocateId();
        assertTrue(VSTSystem.allocateId() > first);
    }

    @Test(timeout = 10000)
    public void workerThreadRunsUntilStopped() throws Exception {
        assertTrue(VSTSystem.loaded);
        Thread worker = new Thread(new VSTSystem());
        VSTSystem.setWorkerThread(worker);
        worker.start();
        // The worker is still alive 300 ms after lockAudio, so locking does not end it; stopAudio
        // does, and the join then returns within the 10 s timeout.
        VSTSystem.lockAudio();
        worker.join(300);
        assertTrue(worker.isAlive());
        VSTSystem.stopAudio();
        worker.join();
        assertFalse(worker.isAlive());
    }
}
