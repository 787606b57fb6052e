package unnamed;

import java.io.File;
import java.util.Vector;

/**
 * The Z order of the open files, front first.
 */
public final class Media {
    /**
     * Shared static list. Vector locks each single call, but not the iteration in contains.
     */
    static final Vector<ZOrderEntry> order = new Vector<>();

    private Media() {
    }

    /** True when a file of that path is open. */
    public static boolean contains(File file) {
        for (ZOrderEntry entry : order) {
            // Paths are compared as strings, so two spellings of the same file count as different.
            if (entry.file.getPath().equals(file.getPath())) {
                return true;
            }
        }
        return false;
    }

    /** The entry at that place in the Z order, 0 being the front. */
    public static ZOrderEntry get(int index) {
        return order.get(index);
    }
}
