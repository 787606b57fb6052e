/*
 * Holds one latency value, 0 until set, stored as a single double. Write and read print an
 * IOException and answer false instead of throwing, so EffectSlot can chain them with &&.
 */
package unnamed;

import com.evdelor.oreffect.EnvelopeInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.WriteInterface;

import java.io.IOException;

/**
 * Envelope of a chain or an effect slot; it follows the chain's longest track.
 */
public final class Envelope implements EnvelopeInterface {
    private double latency = 0;

    public final void setLatency(double latency) {
        this.latency = latency;
    }

    public final boolean write(WriteInterface file) {
        try {
            file.writeDouble(latency);
            return true;
        } catch (IOException e) {
            System.out.println(e);
            return false;
        }
    }

    public final boolean read(ReadInterface file) {
        try {
            latency = file.readDouble();
            return true;
        } catch (IOException e) {
            System.out.println(e);
            return false;
        }
    }
}
