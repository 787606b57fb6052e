package unnamed;

import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.WriteInterface;

import java.io.IOException;

/**
 * Settings of a track mixer chain.
 */
public final class ChainSettings {
    /** Mode a filter node must have to pass the chain's filter. */
    public int filterSetting = 0;

    /**
     * Writes filterSetting as one int, and read must take the same fields in the same order.
     * Errors are printed and reported as false.
     */
    public final boolean write(WriteInterface file) {
        try {
            file.writeInt(filterSetting);
            return true;
        } catch (IOException e) {
            System.out.println(e);
            return false;
        }
    }

    public final boolean read(ReadInterface file) {
        try {
            filterSetting = file.readInt();
            return true;
        } catch (IOException e) {
            System.out.println(e);
            return false;
        }
    }
}
