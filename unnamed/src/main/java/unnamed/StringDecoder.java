package unnamed;

/**
 * Passes the program's messages through as they are.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    /**
     * Returns its argument unchanged, so a null text gives back null.
     */
    public static String decode(String text) {
        return text;
    }
}
