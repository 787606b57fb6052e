/*
 * Wraps one effect with the values its slot keeps beside it: an inactive flag, a gain that starts
 * at the descriptor's default level, a pan, two aux numbers and two envelopes. The write and read
 * methods carry these values in the same fixed order, then hand the rest of the stream to the
 * effect itself.
 */
package unnamed;

import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.WriteInterface;

import java.io.IOException;

/**
 * One effect in a chain, with the values its apply call gets.
 */
public final class EffectSlot {
    private final EffectInterface effect;
    private boolean inactive = false;
    private float gain;
    private float pan = 1f;
    private double aux1 = 0;
    private double aux2 = 0;
    private final Envelope envelopeA = new Envelope();
    private final Envelope envelopeB = new Envelope();

    /**
     * The descriptor must not be null, since its defaultLevel is read at once; for registry
     * descriptors that is EffectDescriptor.defaults[0], 1f.
     */
    public EffectSlot(EffectInterface effect, EffectDescriptor descriptor) {
        this.effect = effect;
        this.gain = descriptor.defaultLevel;
    }

    public final EffectInterface getEffect() {
        return effect;
    }

    public final boolean start() {
        return effect.startPlay();
    }

    /** Ends the effect's playing. */
    public final void flush() {
        effect.stopPlay();
    }

    public final boolean isInactive() {
        return inactive;
    }

    public final float getGain() {
        return gain;
    }

    public final float getPan() {
        return pan;
    }

    public final double getAux1() {
        return aux1;
    }

    public final double getAux2() {
        return aux2;
    }

    public final Envelope getEnvelopeA() {
        return envelopeA;
    }

    public final Envelope getEnvelopeB() {
        return envelopeB;
    }

    /** Writes the slot's values, then the effect's. */
    public final boolean write(WriteInterface file) throws IOException {
        // The order here must match read exactly; moving or adding one field shifts every later
        // value read back.
        file.writeBoolean(inactive);
        file.writeFloat(gain);
        file.writeFloat(pan);
        file.writeDouble(aux1);
        file.writeDouble(aux2);
        // The && chain stops at the first false, so a failed envelopeA skips envelopeB and the
        // effect, leaving the stream ended part way.
        return envelopeA.write(file) && envelopeB.write(file) && effect.writeObject(file);
    }

    /** Reads what write wrote. */
    public final boolean read(ReadInterface file) throws IOException {
        inactive = file.readBoolean();
        gain = file.readFloat();
        pan = file.readFloat();
        aux1 = file.readDouble();
        aux2 = file.readDouble();
        // On a false result the fields above already hold the newly read values.
        return envelopeA.read(file) && envelopeB.read(file) && effect.readObject(file);
    }
}
