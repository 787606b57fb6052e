package unnamed;

import java.util.Vector;

/**
 * A project: the files MainFrame.openFile opened into it, and the processor that successive
 * projects share.
 */
public final class Project {
    public final Processor processor;
    private final Vector<ZOrderEntry> files = new Vector<>();

    Project(Processor processor) {
        this.processor = processor;
    }

    /** Takes an opened file into the project; its editor's close then leaves it open. */
    void add(ZOrderEntry entry) {
        // Marking the entry first makes its editor's close leave it open. The project then holds
        // it.
        entry.inProject = true;
        files.add(entry);
    }

    /** Hands the project's files to the processor, leaving the project empty. */
    void handOver() {
        // Every file moves. From here the processor holds them until process() runs.
        processor.files.addAll(files);
        files.clear();
    }

    /**
     * Closes the files that projects handed over.
     */
    public static final class Processor {
        private final Vector<ZOrderEntry> files = new Vector<>();

        /** Closes every file handed over, saving nothing, and drops it from the Z order. */
        public void process() {
            for (ZOrderEntry entry : files) {
                // Every entry gets the same answer, 2, as for the save question.
                entry.end(2);
            }
            // Cleared after the loop, so a second process() call does nothing.
            files.clear();
        }
    }
}
