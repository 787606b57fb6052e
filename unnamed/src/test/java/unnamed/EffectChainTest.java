/*
 * Tests EffectChain, which mixes CurveSource tracks into AudioBuffers and passes them through a
 * list of EffectSlots. HalfGain is a minimal EffectInterface that scales samples and saves its
 * factor as one float, and the tests find it through EffectRegistry. The first test covers
 * clamping of level and pan, processing with and without an effect, and a chain that is both muted
 * and bypassed. The second writes and reads back a chain holding a VSTEffect and a registry
 * effect, then makes each kind of effect fail on read. The third renders a chain to a WAV file,
 * plays that file as the frozen chain, and stops a render partway through.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.EnvelopeInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.WriteInterface;

import java.io.File;
import java.io.IOException;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sound.vst.VSTEffect;

public class EffectChainTest {

    /** An effect plug-in, registered in META-INF/services: scales the samples by its factor. */
    public static final class HalfGain implements EffectInterface {
        /**
         * The scale applied to every sample; readObject and writeObject save and restore exactly
         * this one float.
         */
        float factor = 0.5f;

        @Override
        public boolean apply(int[] in, int[] out, int samples, float applied, double sampleRate, float dryWet,
                float limit, EnvelopeInterface a, EnvelopeInterface b, double position, double duration) {
            // Loops over in.length rather than the samples count, so out must be at least as long
            // as in; the product is taken in double and truncated toward zero.
            for (int i = 0; i < in.length; i++) {
                out[i] = (int) (in[i] * (double) factor);
            }
            return true;
        }

        @Override
        public boolean allowsDryWetMix() {
            return true;
        }

        @Override
        public boolean allowsSideChaining() {
            return false;
        }

        @Override
        public boolean startPlay() {
            return true;
        }

        @Override
        public void stopPlay() {
        }

        @Override
        public boolean hasData() {
            // Returns false even though writeObject saves the factor, which the save test still
            // expects back after a read.
            return false;
        }

        @Override
        public boolean readObject(ReadInterface reader) {
            try {
                // An IOException from the reader is reported as false instead of being thrown.
                factor = reader.readFloat();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public boolean writeObject(WriteInterface writer) {
            try {
                writer.writeFloat(factor);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void setEqual(EffectInterface effect) {
        }

        @Override
        public void setLanguage(String lang) {
        }
    }

    /**
     * 44.1 kHz, 16-bit, two channels, signed, little-endian: the format used by every processBlock
     * and render call here.
     */
    private static final AudioFormat FORMAT = new AudioFormat(44100, 16, 2, true, false);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A4 for the given seconds at 120 beats a minute. */
    private CurveSource track(double seconds) throws Exception {
        Sequence sequence = new Sequence(Sequence.PPQ, 480);
        Track t = sequence.createTrack();
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 69, 100), 0));
        // At 480 ticks a quarter note and the MIDI default of 120 beats a minute there are 960
        // ticks a second, so a 0.5 s note ends at tick 480.
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 69, 0), (long) (seconds * 960)));
        File file = tmp.newFile();
        MidiSystem.write(sequence, 0, file);
        return new CurveSource(file, null);
    }

    private static AudioBuffer buffer() {
        AudioBuffer buffer = new AudioBuffer();
        // 512 ints hold 256 stereo frames, the block size given to prepare and to renderToFile.
        buffer.allocate(512);
        return buffer;
    }

    @Test
    public void mixesTracksAndAppliesEffects() throws Exception {
        EffectChain chain = new EffectChain();
        chain.enabled = true;
        CurveSource track = track(0.5);
        chain.addTrack(track);
        assertSame(track, chain.getTrack(0));
        assertNull(chain.getTrack(1));
        chain.setLevelDb(50f, true);
        chain.setPan(-3f, true);
        // Out-of-range settings are clamped: a 50 dB request reads back as 40 dB and a pan of -3
        // as -1.
        assertEquals(40f, chain.getLevelDb(), 0);
        assertEquals(-1f, chain.getPan(), 0);

        assertTrue(chain.prepare(44100, 256));
        AudioBuffer dry = buffer(), input = buffer(), scratch = buffer(), silence = buffer();
        // 0.0058 matches 256 frames at 44100 Hz (256 / 44100 is about 0.0058), and 0.1 places the
        // block inside the half-second note.
        assertTrue(chain.processBlock(dry, input, FORMAT, 0.1, 0.0058, false, scratch, silence));
        assertTrue(dry.active);
        assertTrue(dry.samples[101] != 0);

        chain.addEffect(new EffectSlot(new HalfGain(), new EffectDescriptor(null, null, "half", 1f, null, null, null)));
        AudioBuffer wet = buffer();
        assertTrue(chain.processBlock(wet, input, FORMAT, 0.1, 0.0058, false, scratch, silence));
        for (int i = 0; i < 512; i++) {
            // Both blocks are taken at the same position and only the effect differs, so the wet
            // block must equal half the dry one to within one unit.
            assertEquals(dry.samples[i] / 2, wet.samples[i], 1);
        }

        chain.removeTrackAt(0);
        assertEquals(0, chain.tracks.size());
        AudioBuffer empty = buffer();
        assertTrue(chain.processBlock(empty, input, FORMAT, 0.1, 0.0058, false, scratch, silence));
        // With no tracks left, processBlock still reports success but leaves the output inactive.
        assertFalse(empty.active);

        // A muted, bypassed chain: its tracks are muted, not soloed, and it passes its input on.
        EffectChain muted = new EffectChain();
        muted.enabled = true;
        muted.muted = true;
        muted.bypassed = true;
        CurveSource mutedTrack = track(0.5);
        muted.addTrack(mutedTrack);
        assertTrue(muted.isMuted());
        // Adding a track to a muted chain mutes that track and clears its solo.
        assertTrue(mutedTrack.isMuted() && !mutedTrack.isSoloed());
        AudioBuffer passed = buffer();
        assertTrue(muted.processBlock(passed, input, FORMAT, 0.1, 0.0058, false, scratch, silence));
        assertFalse(passed.active);
    }

    @Test
    public void savesAndReadsChainWithVstAndPluginEffects() throws Exception {
        File plugin = tmp.newFile("plug.vst");
        VSTEffect vst = new VSTEffect(plugin, "plug");
        assertTrue(vst.loadPlugin());
        EffectDescriptor found = null;
        for (Object descriptor : EffectRegistry.descriptors) {
            if (((EffectDescriptor) descriptor).implClass.getDeclaringClass() == HalfGain.class) {
                found = (EffectDescriptor) descriptor;
            }
        }
        // A fresh instance is made from the descriptor's class, and its factor is set to 0.25 so
        // it can be told apart from the default 0.5 after the read.
        HalfGain half = (HalfGain) found.implClass.newInstance();
        half.factor = 0.25f;
        EffectChain chain = new EffectChain();
        chain.addEffect(new EffectSlot(vst, new EffectDescriptor(null, null, "plug", EffectDescriptor.defaults[5], null,
                null, null)));
        chain.addEffect(new EffectSlot(half, found));
        chain.setLevelDb(-6f, true);
        chain.setOutputGain(0.8f);
        // Level, output gain and the frozen flag are set here so the read-back asserts can show
        // that each one is saved.
        chain.frozen = true;

        File file = tmp.newFile("chain.dat");
        DataFile out = new DataFile(file, "rw");
        assertTrue(chain.write(out));
        out.close();
        EffectChain read = new EffectChain();
        DataFile in = new DataFile(file, "r");
        assertTrue(read.read(in));
        in.close();

        assertEquals(2, read.effects.size());
        VSTEffect readVst = (VSTEffect) ((EffectSlot) read.effects.get(0)).getEffect();
        // The plug-in path comes back in canonical form, so the check compares it with
        // getCanonicalPath.
        assertEquals(plugin.getCanonicalPath(), readVst.pluginFile.getPath());
        assertEquals("plug", readVst.pluginName);
        assertEquals(0.25f, ((HalfGain) ((EffectSlot) read.effects.get(1)).getEffect()).factor, 0);
        assertEquals(-6f, read.getLevelDb(), 0);
        assertEquals(0.8f, read.getOutputGain(), 0);
        assertTrue(read.isFrozen());

        // An effect whose class is not in the registry can't be read, and the chain isn't either.
        EffectRegistry.descriptors.remove(found);
        try {
            in = new DataFile(file, "r");
            // One effect whose class has no registry entry makes the whole chain read return
            // false.
            assertFalse(new EffectChain().read(in));
            in.close();
        } finally {
            EffectRegistry.descriptors.add(found);
        }

        // With its plug-in file gone a VST effect's parameters can't be read, and the chain isn't either.
        EffectChain vstOnly = new EffectChain();
        // The VST slot is reused on its own, so the saved record holds only that effect and the
        // later failure comes from the deleted plug-in file alone.
        vstOnly.addEffect((EffectSlot) chain.effects.get(0));
        out = new DataFile(file, "rw");
        assertTrue(vstOnly.write(out));
        out.close();
        assertTrue(plugin.delete());
        in = new DataFile(file, "r");
        assertFalse(new EffectChain().read(in));
        in.close();
    }

    @Test(timeout = 30000)
    public void premixesToWavPlaysItFrozenAndRemovesIt() throws Exception {
        EffectChain chain = new EffectChain();
        CurveSource track = track(0.5);
        chain.addTrack(track);
        File wav = new File(tmp.getRoot(), "premix.wav");
        AudioBuffer scratch = buffer(), silence = buffer();
        assertTrue(chain.renderToFile(FORMAT, wav.getPath(), new RenderTarget(), 256, scratch, silence, true));
        AudioInputStream stream = AudioSystem.getAudioInputStream(wav);
        long frames = stream.getFrameLength();
        stream.close();
        // The render may run past the track by up to one 256-frame block, the block size it works
        // in.
        assertTrue(frames >= track.getFrameCount() && frames < track.getFrameCount() + 256);

        chain.frozen = true;
        chain.enabled = true;
        AudioBuffer frozen = buffer(), live = buffer(), input = buffer();
        assertTrue(chain.processBlock(frozen, input, FORMAT, 0.1, 0.0058, true, scratch, silence));
        assertTrue(frozen.active);
        chain.frozen = false;
        assertTrue(chain.processBlock(live, input, FORMAT, 0.1, 0.0058, true, scratch, silence));
        for (int i = 0; i < 512; i++) {
            // The frozen block plays the rendered 16-bit file and the live block plays the track,
            // both at the same position. They must agree within 70000, a margin just above 1 <<
            // 16, because of the precision lost in the 16-bit file.
            assertEquals(live.samples[i], frozen.samples[i], 70000);
        }

        assertTrue(chain.stopRendering());
        assertNull(chain.fileWriter);
        // After a finished render, stopRendering clears fileWriter and deletes the premix file.
        assertFalse(wav.exists());

        // A render that fails reports it.
        assertFalse(chain.renderToFile(FORMAT, wav.getPath(), null, 256, scratch, silence, true));
        assertFalse(chain.rendering);
        assertTrue(chain.stopRendering());

        // A render stopped halfway, then one run to its end.
        EffectChain stopped = new EffectChain();
        CurveSource longTrack = track(20);
        stopped.addTrack(longTrack);
        // The 20-second track keeps the render busy long enough to stop it from here; the loop
        // waits until the other thread has set rendering, and the 30 s timeout bounds the wait.
        Thread first = new Thread(() -> stopped.renderToFile(FORMAT, wav.getPath(), new RenderTarget(), 256, buffer(),
                buffer(), true));
        first.start();
        while (!stopped.rendering) {
            Thread.sleep(1);
        }
        assertTrue(stopped.stopRendering());
        first.join();
        // A second render on the same chain and path runs to its end after the stopped one.
        assertTrue(stopped.renderToFile(FORMAT, wav.getPath(), new RenderTarget(), 256, scratch, silence, true));
        stream = AudioSystem.getAudioInputStream(wav);
        assertTrue(stream.getFrameLength() >= longTrack.getFrameCount());
        stream.close();
    }
}
