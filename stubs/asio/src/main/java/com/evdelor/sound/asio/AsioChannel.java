// Stand-in for the ASIO driver wrapper, which can't be had: a channel of the stand-in loopback device.
package com.evdelor.sound.asio;

/**
 * One input or output channel. Its buffer holds one buffer period of samples: what an output
 * was given this period, or what an input records this period.
 */
public class AsioChannel {
    private final boolean input;
    boolean active = false;
    final float[] buffer;

    AsioChannel(boolean input, int bufferSize) {
        this.input = input;
        buffer = new float[bufferSize];
    }

    public boolean isInput() {
        return input;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Copies this period's recorded samples into data.
     */
    public void read(float[] data) {
        System.arraycopy(buffer, 0, data, 0, Math.min(data.length, buffer.length));
    }

    /**
     * Sets the samples this output plays this period.
     */
    public void write(float[] data) {
        System.arraycopy(data, 0, buffer, 0, Math.min(data.length, buffer.length));
    }
}
