package com.evdelor.oreffect;

import java.io.IOException;

/**
 * Source of the values an effect reads back when its settings are loaded.
 */
public interface ReadInterface {

    /**
     * VSTEffect.readObject uses this to read its count before the long and double pairs.
     */
    int readInt() throws IOException;

    long readLong() throws IOException;

    float readFloat() throws IOException;

    double readDouble() throws IOException;

    boolean readBoolean() throws IOException;

    String readString() throws IOException;
}
