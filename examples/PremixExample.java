/*
 * Example: mixes a MIDI file through a track mixer with a VST effect, premixes it to a WAV file and
 * plays that file through an ASIO line. Run it as the README says.
 * Arguments: MIDI file, WAV file to write, VST plug-in file.
 */
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import sound.vst.VSTEffect;
import unnamed.AsioDataLine;
import unnamed.AudioBuffer;
import unnamed.CurveSource;
import unnamed.EffectChain;
import unnamed.EffectDescriptor;
import unnamed.EffectSlot;
import unnamed.RenderTarget;

public class PremixExample {

    public static void main(String[] args) throws Exception {
        // When the MIDI file doesn't exist no sequence is read and track.length stays 0, which the
        // summary below prints as the MIDI length.
        CurveSource track = new CurveSource(new File(args[0]), null);
        EffectChain chain = new EffectChain();
        chain.addTrack(track);
        VSTEffect vst = new VSTEffect(new File(args[2]), "plug-in");
        // A plug-in that fails to load ends the program before anything is rendered or printed.
        if (!vst.loadPlugin()) {
            return;
        }
        chain.addEffect(new EffectSlot(vst, new EffectDescriptor(null, null, "plug-in", EffectDescriptor.defaults[5],
                null, null, null)));
        chain.prepare(44100, 256);

        // Signed 16-bit little-endian stereo, four bytes a frame; the loop below decodes the WAV
        // data on that layout.
        AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        AudioBuffer scratch = new AudioBuffer(), silence = new AudioBuffer();
        scratch.allocate(512);
        silence.allocate(512);
        RenderTarget progress = new RenderTarget();
        if (!chain.renderToFile(format, args[1], progress, 256, scratch, silence, true)) {
            return;
        }
        AudioInputStream wav = AudioSystem.getAudioInputStream(new File(args[1]));
        // The frame count drives both the printed premix length and the wait for playback below.
        long frames = wav.getFrameLength();
        System.out.printf("MIDI file: %.3f s; premix %s: %d frames, %.3f s (progress: %d whole seconds reached, %d frames"
                + " handed on at those updates)%n", track.length, args[1], frames, frames / format.getSampleRate(),
                progress.sink.getPosition(), progress.sink.getFrames());

        AsioDataLine line = new AsioDataLine("loopback");
        Set channels = new LinkedHashSet();
        channels.add(line.getChannelOutput(0));
        channels.add(line.getChannelOutput(1));
        line.prepareBuffers(channels, 2, 16);
        byte[] bytes = new byte[4096];
        // One int per 16-bit sample: 4096 bytes give 2048 samples, which is 1024 stereo frames.
        int[] samples = new int[bytes.length / 2];
        int read;
        line.start();
        while ((read = wav.read(bytes)) > 0) {
            for (int i = 0; i < read / 2; i++) {
                // Joins each little-endian byte pair into a signed short and shifts it to the top
                // 16 bits of an int; bytes 0x00, 0x40 give 16384, then 1073741824, half of full
                // scale.
                samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8)) << 16;
            }
            line.queueOutputSamples(samples, read / 2);
        }
        wav.close();
        // Waits until the line's position reaches the premix length in microseconds: 441000 frames
        // give 10000000 µs, ten seconds.
        while (line.getMicrosecondPosition() < frames * 1000000L / 44100) {
            Thread.sleep(10);
        }
        line.stop();
        line.close();
        System.out.printf("Played %.3f s through the ASIO line%n", line.getMicrosecondPosition() / 1e6);
    }
}
