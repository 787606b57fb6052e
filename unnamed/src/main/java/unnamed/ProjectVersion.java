package unnamed;

/**
 * Version of the program and of the data being read.
 */
public final class ProjectVersion {

    /**
     * Version of the data being read; the data written now is of version 6.1.
     */
    public static double version = 6.1;

    /**
     * Holds static state only. The private constructor prevents instances.
     */
    private ProjectVersion() {
    }
}
