package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFormat;

/**
 * The premix file of a chain: a WAV file whose header stays valid while data is written, and from
 * which a frozen chain plays.
 */
public final class AudioFileWriter {
    /**
     * Size of the plain WAV header: RIFF chunk header, 16-byte fmt chunk and data chunk header.
     * Frame offsets count from here.
     */
    private static final int HEADER = 44;

    private final String filePath;
    private final AudioFormat format;
    private final int frameSize;
    private RandomAccessFile file;
    /** Next frame written or read. */
    private long framePosition = 0;
    /** Frames the file holds. */
    private long frames = 0;
    /** Time in seconds at which the premix starts. */
    private double startTime = 0;
    /** Frames of the premix that play. */
    private double duration = 0;
    private int status = 0;

    /**
     * @param mode Not used.
     * @param overwrite Empties an existing file.
     */
    public AudioFileWriter(String name, String mode, boolean overwrite, AudioFormat format) throws IOException {
        this.filePath = name;
        this.format = format;
        // Bytes per frame, e.g. 2 channels of 16 bits give 4 and 2 channels of 24 bits give 6.
        this.frameSize = format.getChannels() * format.getSampleSizeInBits() / 8;
        file = new RandomAccessFile(name, "rw");
        if (overwrite) {
            file.setLength(0);
        }
        // Frames already after the header; a partial last frame is not counted, and a file shorter
        // than the header counts as empty.
        frames = Math.max(0, (file.length() - HEADER) / frameSize);
        // Written at once so a new or emptied file is a valid WAV of zero frames.
        writeHeader();
    }

    private void writeHeader() throws IOException {
        int dataSize = (int) (frames * frameSize);
        file.seek(0);
        file.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, WAV fields are little-endian, hence reverseBytes.
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        file.writeInt(Integer.reverseBytes(36 + dataSize));
        file.writeBytes("WAVEfmt ");
        file.writeInt(Integer.reverseBytes(16));
        // 3 is IEEE float: 32-bit samples are written as floats.
        file.writeShort(Short.reverseBytes((short) (format.getSampleSizeInBits() == 32 ? 3 : 1)));
        file.writeShort(Short.reverseBytes((short) format.getChannels()));
        file.writeInt(Integer.reverseBytes((int) format.getSampleRate()));
        // Byte rate, e.g. 44100 Hz times 4-byte frames gives 176400.
        file.writeInt(Integer.reverseBytes((int) format.getSampleRate() * frameSize));
        file.writeShort(Short.reverseBytes((short) frameSize));
        file.writeShort(Short.reverseBytes((short) format.getSampleSizeInBits()));
        file.writeBytes("data");
        file.writeInt(Integer.reverseBytes(dataSize));
    }

    public final void setStartTime(double seconds) {
        startTime = seconds;
    }

    public final void setDuration(double frameCount) {
        duration = frameCount;
    }

    public final void setFramePosition(long frame) {
        framePosition = frame;
    }

    public final long getFramePosition() {
        return framePosition;
    }

    public final void seek(long frame) throws IOException {
        framePosition = frame;
        file.seek(HEADER + frame * frameSize);
    }

    /**
     * Writes len bytes of whole frames at the frame position and keeps the header in step.
     */
    public final boolean writeBytes(byte[] data, int len) {
        try {
            // Seeks first, so the write lands at framePosition even after processSamples moved the
            // file pointer.
            seek(framePosition);
            file.write(data, 0, len);
            // len should be whole frames; bytes of a partial frame are written but not counted.
            framePosition += len / frameSize;
            // Writing before the end overwrites without growing the frame count.
            frames = Math.max(frames, framePosition);
            // The header is rewritten after every block, so the file stays playable if writing
            // stops.
            writeHeader();
            return true;
        } catch (IOException e) {
            System.out.println(filePath + ": " + e);
            // Only this path sets status, and nothing here sets it back to 0.
            status = -1;
            return false;
        }
    }

    public final boolean isOpen() {
        return file != null;
    }

    /** True when the header and all the frames are in the file. */
    public final boolean isReady() {
        try {
            // Bytes past the last whole frame make this false.
            return file != null && file.length() == HEADER + frames * frameSize;
        } catch (IOException e) {
            return false;
        }
    }

    /** 0 when no write failed. */
    public final int getStatus() {
        return status;
    }

    /**
     * Reads the premixed samples at time back into data as full-scale ints, the left and right
     * channels times their factors.
     * @return Samples read, 0 past the end, -1 on error.
     */
    public final int processSamples(int[] data, double time, double dt, int left, int right, boolean morph) {
        int channels = format.getChannels();
        int bytes = format.getSampleSizeInBits() / 8;
        // First frame to read, relative to startTime; e.g. time 2.5 s, startTime 1 s at 44100 Hz
        // gives 66150.
        long first = (long) ((time - startTime) * format.getSampleRate());
        // Play stops at the lesser of the frames held and duration rounded up.
        long end = Math.min(frames, (long) Math.ceil(duration));
        if (first < 0 || first >= end) {
            return 0;
        }
        // count is in samples: whole frames only, bounded by data and by the frames left.
        int count = (int) Math.min(data.length / channels, end - first) * channels;
        byte[] raw = new byte[count * bytes];
        try {
            file.seek(HEADER + first * frameSize);
            file.readFully(raw);
        } catch (IOException e) {
            System.out.println(filePath + ": " + e);
            return -1;
        }
        for (int s = 0; s < count; s++) {
            int b = s * bytes;
            float value;
            if (bytes == 1) {
                // 8-bit WAV samples are unsigned with 128 as silence.
                value = ((raw[b] & 0xff) - 128) / 127f;
            } else if (bytes == 2) {
                // 16 and 24-bit samples are signed little-endian: only the top byte keeps its
                // sign, the lower bytes are masked.
                value = (short) ((raw[b] & 0xff) | (raw[b + 1] << 8)) / 32767f;
            } else if (bytes == 3) {
                value = ((raw[b] & 0xff) | ((raw[b + 1] & 0xff) << 8) | (raw[b + 2] << 16)) / 8388607f;
            } else {
                // 32-bit samples are read as IEEE floats, as the header declares.
                value = Float.intBitsToFloat((raw[b] & 0xff) | ((raw[b + 1] & 0xff) << 8) | ((raw[b + 2] & 0xff) << 16)
                        | (raw[b + 3] << 24));
            }
            // Channel 0 takes left and every other channel right. The float-to-int cast saturates
            // at the int range when a factor above 1 overshoots.
            data[s] = (int) (value * 2147483647f * (s % channels == 0 ? left : right));
        }
        return count;
    }

    public final void close() throws IOException {
        file.close();
        file = null;
    }

    public final String getFilePath() {
        return filePath;
    }

    /** A node passes when its mode is the chain's filter setting. */
    public final boolean checkFilter(FilterNode node, int mode, int setting) {
        // Only mode and setting are compared; node is not read.
        return mode == setting;
    }
}
