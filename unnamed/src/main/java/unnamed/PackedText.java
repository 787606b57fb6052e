package unnamed;

/**
 * Holds one of the program's own strings in packed form. It is never unpacked here: toString()
 * renders the packed numbers as hex digits.
 */
public final class PackedText {
    private final long[] packed;

    public PackedText(long[] packed) {
        this.packed = packed;
    }

    @Override
    public final String toString() {
        StringBuilder text = new StringBuilder();
        for (long value : packed) {
            // Long.toHexString drops leading zeros and writes negatives as two's complement, so
            // each value gives 1 to 16 digits.
            text.append(Long.toHexString(value));
        }
        return text.toString();
    }
}
