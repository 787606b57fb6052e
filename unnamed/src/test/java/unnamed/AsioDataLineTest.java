package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdelor.sound.asio.AsioChannel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class AsioDataLineTest {
    private static final int N = 512;

    /** A line on the stand-in loopback driver, prepared with both outputs and, if asked, both inputs. */
    private static AsioDataLine line(boolean inputs, int bits) {
        // Both output channels are always prepared; the inputs only when asked.
        AsioDataLine line = new AsioDataLine("loopback");
        Set<AsioChannel> channels = new HashSet<>();
        for (int n = 0; n < 2; n++) {
            channels.add(line.getChannelOutput(n));
            if (inputs) {
                channels.add(line.getChannelInput(n));
            }
        }
        line.prepareBuffers(channels, 2, bits);
        return line;
    }

    /** The float queued for frame k of channel c: a ramp on the left, a halved falling ramp on the right. */
    private static float ramp(int k, int c) {
        // For k from 0 to 511, the left runs from -1.0 to 0.996 and the right from 0.5 to -0.498.
        return c == 0 ? (k - 256) / 256.0f : (256 - k) / 512.0f;
    }

    /** What read writes for f: unsigned 8 bits, signed 16 and 24 bits, float bits at 32. */
    private static long expected(float f, int bits) {
        switch (bits) {
            // The cast truncates toward zero: -0.5 * 127 = -63.5 gives -63.
            case 8: return (int) (f * 127.0f);
            case 16: return (int) (f * 32767.0f);
            case 24: return (int) (f * 8388607.0f);
            // At 32 bits the raw float bits are compared, so the values must match exactly.
            default: return Float.floatToIntBits(f);
        }
    }

    /** The little-endian sample of frame k, channel c, in b (8 bits read back as signed). */
    private static long sample(byte[] b, int bits, int k, int c) {
        int size = bits / 8;
        long v = 0;
        for (int j = size - 1; j >= 0; j--) {
            // The bytes are little-endian and the frames interleave left and right, so frame k,
            // channel c starts at (2k + c) * size. The value is built from the high byte down.
            v = (v << 8) | (b[(2 * k + c) * size + j] & 0xff);
        }
        // Eight bits drop the 128 offset. The wider sizes shift left and then arithmetic-right to
        // sign-extend: 16-bit 0xFFFF gives -1.
        return bits == 8 ? v - 128 : (v << (64 - bits)) >> (64 - bits);
    }

    @Test
    public void recordsWhatItPlaysAndReportsItsState() {
        int[] data = new int[2 * N];
        for (int k = 0; k < N; k++) {
            // Over 2^31 these equal ramp: 2^23 / 2^31 = 1/256 and 2^22 / 2^31 = 1/512.
            data[2 * k] = (k - 256) << 23;
            data[2 * k + 1] = (256 - k) << 22;
        }
        for (int bits : new int[] {8, 16, 24, 32}) {
            AsioDataLine line = line(true, bits);
            line.queueOutputSamples(data, data.length);
            line.start();
            assertTrue(line.isActive());
            assertTrue(line.isOpen());

            // The first period records silence, the next what was played in the first.
            byte[] b = new byte[N * bits / 4];
            for (int chunk = 0; chunk < 2; chunk++) {
                assertEquals(b.length, line.read(b, 0, b.length));
                for (int k = 0; k < N; k++) {
                    for (int c = 0; c < 2; c++) {
                        assertEquals(bits + " bits, chunk " + chunk + ", frame " + k,
                            expected(chunk == 0 ? 0.0f : ramp(k, c), bits), sample(b, bits, k, c));
                    }
                }
            }

            // Past the queued chunk the line plays silence and goes on counting time.
            line.stop();
            assertFalse(line.isActive());
            assertTrue(line.isOpen());
            // The recorded periods still waiting, plus the two already read.
            int periods = line.available() / (N * bits / 4) + 2;
            assertTrue(periods >= 3);
            long micros = line.getMicrosecondPosition();
            // One period lasts 512 / 44100 s, about 11610 µs; the position must be within 1 µs of
            // that many periods.
            assertEquals(periods * (double) (N / 44100.0f) * 1e6, micros, 1.0);

            // Flushing drops the recorded bytes but leaves the position as it was.
            line.flush();
            assertEquals(0, line.available());
            assertEquals(micros, line.getMicrosecondPosition());
            line.close();
            assertFalse(line.isOpen());
            assertFalse(line.isActive());
        }

        AsioDataLine playOnly = line(false, 16);
        // Without inputs, read returns 0 bytes.
        assertEquals(0, playOnly.read(new byte[4], 0, 4));
        playOnly.close();
    }

    @Test
    public void readsTheRecordingInPiecesSmallerThanABuffer() {
        int frames = 3 * N;
        int[] data = new int[2 * frames];
        for (int k = 0; k < frames; k++) {
            // With frames = 1536 the left runs from -0.75 to 0.75 over 2^31, and the right is half
            // that and falling.
            data[2 * k] = (k - frames / 2) << 21;
            data[2 * k + 1] = (frames / 2 - k) << 20;
        }
        for (int bits : new int[] {8, 16, 24, 32}) {
            AsioDataLine line = line(true, bits);
            line.queueOutputSamples(data, data.length);
            line.start();

            // Half-buffer reads, into the second half of b, drain the queue at each chunk's end: one
            // period of silence, then the three played chunks.
            int len = N * bits / 8;
            byte[] b = new byte[2 * len];
            for (int piece = 0; piece < 8; piece++) {
                assertEquals(bits + " bits, piece " + piece, len, line.read(b, len, len));
                // Zero bytes read back as -128 at 8 bits, so 128 is added back.
                assertEquals(0, sample(b, bits, 0, 0) + (bits == 8 ? 128 : 0)); // the first half stays
                for (int k = 0; k < N / 2; k++) {
                    // Each piece is half a period, offset by the first period of silence. Pieces 0
                    // and 1 are silent, and pieces 2 to 7 are the three played chunks.
                    int played = piece * N / 2 + k - N;
                    for (int c = 0; c < 2; c++) {
                        // Scaled by 2^31 into the float range that expected takes.
                        float f = played < 0 ? 0.0f : data[2 * played + c] / 2147483648.0f;
                        assertEquals(bits + " bits, piece " + piece + ", frame " + k,
                            expected(f, bits), sample(b, bits, N / 2 + k, c));
                    }
                }
            }
            line.close();
        }
    }
}
