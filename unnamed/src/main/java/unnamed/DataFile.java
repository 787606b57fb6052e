/*
 * Serves as both the reader and the writer of settings by passing every read and write straight to
 * one RandomAccessFile, which stores each value as fixed-size big-endian binary and each string as
 * a two-byte length followed by modified UTF-8 bytes. Nothing tags the values, so a reader such as
 * ChainSettings.read must ask for the same types in the same order that the matching write put
 * them, or later values come back garbled.
 */
package unnamed;

import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.WriteInterface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The program's data file: settings of chains, effects and blocks are written to and read from it.
 */
public final class DataFile implements ReadInterface, WriteInterface {
    private final RandomAccessFile file;

    /**
     * @param mode "r" to read, "rw" to write.
     */
    public DataFile(File f, String mode) throws IOException {
        // With "r" the file must exist and any write fails with an IOException; "rw" creates a
        // missing file.
        file = new RandomAccessFile(f, mode);
    }

    public final void close() throws IOException {
        file.close();
    }

    @Override
    public final int readInt() throws IOException {
        return file.readInt();
    }

    @Override
    public final long readLong() throws IOException {
        return file.readLong();
    }

    @Override
    public final float readFloat() throws IOException {
        return file.readFloat();
    }

    @Override
    public final double readDouble() throws IOException {
        return file.readDouble();
    }

    @Override
    public final boolean readBoolean() throws IOException {
        return file.readBoolean();
    }

    @Override
    public final String readString() throws IOException {
        return file.readUTF();
    }

    @Override
    public final void writeInt(int value) throws IOException {
        file.writeInt(value);
    }

    @Override
    public final void writeLong(long value) throws IOException {
        file.writeLong(value);
    }

    @Override
    public final void writeFloat(float value) throws IOException {
        file.writeFloat(value);
    }

    @Override
    public final void writeDouble(double value) throws IOException {
        file.writeDouble(value);
    }

    @Override
    public final void writeBoolean(boolean value) throws IOException {
        file.writeBoolean(value);
    }

    @Override
    public final void writeString(String value) throws IOException {
        // A string whose encoding is longer than 65535 bytes can't be stored: writeUTF throws an
        // IOException for it.
        file.writeUTF(value);
    }
}
