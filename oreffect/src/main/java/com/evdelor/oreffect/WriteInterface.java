package com.evdelor.oreffect;

import java.io.IOException;

/**
 * Target of the values an effect writes when its settings are saved.
 */
public interface WriteInterface {

    /**
     * VSTEffect.writeObject uses this to write its parameter count before any long and double
     * pair.
     */
    void writeInt(int value) throws IOException;

    void writeLong(long value) throws IOException;

    void writeFloat(float value) throws IOException;

    void writeDouble(double value) throws IOException;

    void writeBoolean(boolean value) throws IOException;

    void writeString(String value) throws IOException;
}
