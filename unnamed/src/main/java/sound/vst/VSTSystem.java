/*
 * Holds process-wide state for the native VST layer: it loads the native library once in a static
 * initializer and records the outcome in loaded, defines the negative status codes native calls
 * return, hands out handles, and keeps the plug-in files found by the last directory scan. As a
 * Runnable its whole body is a native worker call, and the thread running it is only stored and
 * returned here.
 */
package sound.vst;

import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;

import unnamed.MessageBox;
import unnamed.PackedText;
import unnamed.StringDecoder;

public class VSTSystem implements Runnable {

    // Worker loop for VST system
    private static Thread workerThread;

    /**
     * Starts at 0, the default for a static int, so the first handle is 0.
     */
    private static int nextId;

    // The list of plug-in files found in the given directory
    private static Vector pluginFiles;

    // Statuses
    public static boolean loaded;
    /**
     * Native calls signal failure with these negative values; VSTEffect treats -1 as a failed call
     * and -2 or -3 as a reason to clear loaded.
     */
    public static int errorCode, invalidCode, disabledCode;

    static {
        // Status codes
        loaded = false;
        errorCode = -1;
        invalidCode = -2;
        disabledCode = -3;

        // Load the library
        try {
            // Loads the platform library named orinjvst from java.library.path; errors other than
            // UnsatisfiedLinkError are not caught here.
            System.loadLibrary("orinjvst");
            loaded = true;
        } catch (UnsatisfiedLinkError | Exception e) {
            System.out.println(new PackedText(new long[]{-582587533120997073L, -3074171165168449482L, 6608382890276656706L,
                    5902879478707276522L, 7654722157399031741L, 3381740975208878419L}).toString() + e);
            loaded = false;
        }
    }

    public static void scanPluginDirectory(String dir) {
        // This method gathers all plug-in files when a particular
        // folder is selected

        pluginFiles = new Vector(0);

        // pluginFiles was replaced with an empty list before listing, so a failed scan leaves no
        // results rather than the previous ones.
        File dirObj = new File(dir);
        File[] plugins = dirObj.listFiles();

        // Exit
        if (plugins == null) {
            // listFiles returns null when dir is not a readable directory; a warning dialog is
            // shown and the list stays empty.
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{9197290068731781771L, 6351841395097508646L, -632009327936401953L,
                    -8475842671724595294L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{403335136437722382L, -316902694222122986L}).toString()), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Collect the files with the matching extension
        for (int i = 0; i < plugins.length; i++) {
            File f = plugins[i];
            String filename = f.getName();
            // Check extension
            int dot = filename.lastIndexOf('.');
            String ext = null;
            // dot > 0 skips names whose only dot comes first, and the upper bound skips a trailing
            // dot; a name like "Echo.Ab" yields "ab" after lower-casing.
            if ((dot > 0) && (dot < (filename.length() - 1))) {
                ext = filename.substring(dot + 1).toLowerCase();
            }

            if (ext != null) {
                if (ext.equals(new PackedText(new long[]{3163517107404238375L, 1785912922475338777L}).toString())) {
                    pluginFiles.add(new File(plugins[i].getPath()));
                }
            }
        }

    }

    public static int allocateId() {
        // Post-increment: the first call returns 0, the next returns 1.
        return nextId++;
    }

    public static int getPluginCount() {
        // pluginFiles is null until scanPluginDirectory has run once, so this and getPluginFile
        // need a scan first.
        return pluginFiles.size();
    }

    public static File getPluginFile(int ind) {
        return (File) pluginFiles.get(ind);
    }

    private native void vstThread();

    @Override
    public void run() {
        // Hands the whole thread body to native code.
        vstThread();
    }

    private static native void lock();

    public static void lockAudio() {
        lock();
    }

    private static native void stop();

    public static void stopAudio() {
        stop();
    }

    public static Thread getWorkerThread() {
        return workerThread;
    }

    public static void setWorkerThread(Thread value) {
        workerThread = value;
    }

}
