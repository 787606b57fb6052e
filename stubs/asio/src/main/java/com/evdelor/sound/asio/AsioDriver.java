// Stand-in for the ASIO driver wrapper, which can't be had: a stereo loopback device.
package com.evdelor.sound.asio;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stereo loopback device with 2 inputs and 2 outputs at 44100 Hz. What output n plays, input n
 * records one buffer period later; silence before. While running, a thread calls each listener's
 * bufferSwitch once a buffer period.
 */
public class AsioDriver {
    private static final int BUFFER_SIZE = 512;
    private static final double SAMPLE_RATE = 44100.0;

    private final AsioChannel[] inputs = {new AsioChannel(true, BUFFER_SIZE), new AsioChannel(true, BUFFER_SIZE)};
    private final AsioChannel[] outputs = {new AsioChannel(false, BUFFER_SIZE), new AsioChannel(false, BUFFER_SIZE)};
    private final List<AsioDriverListener> listeners = new CopyOnWriteArrayList<>();
    private volatile AsioDriverState state = AsioDriverState.LOADED;
    private volatile Set<AsioChannel> activeChannels = new LinkedHashSet<>();
    private Thread thread = null;

    /**
     * Loads the driver. The stand-in has one device and takes any name.
     * @param name driver name
     */
    protected AsioDriver(String name) {
    }

    public void addAsioDriverListener(AsioDriverListener listener) {
        listeners.add(listener);
    }

    public AsioDriverState getCurrentState() {
        return state;
    }

    public int getBufferPreferredSize() {
        return BUFFER_SIZE;
    }

    public double getSampleRate() {
        return SAMPLE_RATE;
    }

    public AsioChannel getChannelInput(int index) {
        return inputs[index];
    }

    public AsioChannel getChannelOutput(int index) {
        return outputs[index];
    }

    /**
     * Makes the given channels active, the others inactive; the driver is then PREPARED.
     */
    public synchronized void createBuffers(Set channels) {
        Set<AsioChannel> active = new LinkedHashSet<>();
        for (AsioChannel[] kind : new AsioChannel[][] {inputs, outputs}) {
            for (AsioChannel channel : kind) {
                channel.active = channels.contains(channel);
                if (channel.active) {
                    active.add(channel);
                }
            }
        }
        activeChannels = active;
        state = AsioDriverState.PREPARED;
    }

    /**
     * Starts the buffer callbacks when PREPARED.
     */
    public synchronized void start() {
        if (state != AsioDriverState.PREPARED) {
            return;
        }
        state = AsioDriverState.RUNNING;
        thread = new Thread(this::run, "AsioDriver");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stops the buffer callbacks and waits for the last one to end; the driver is PREPARED again.
     */
    public void stop() {
        Thread running;
        synchronized (this) {
            if (state != AsioDriverState.RUNNING) {
                return;
            }
            state = AsioDriverState.PREPARED;
            running = thread;
            thread = null;
        }
        try {
            running.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stops the driver and releases its buffers.
     */
    public void shutdownAndUnloadDriver() {
        stop();
        synchronized (this) {
            for (AsioChannel channel : activeChannels) {
                channel.active = false;
            }
            activeChannels = new LinkedHashSet<>();
            state = AsioDriverState.UNLOADED;
        }
    }

    private void run() {
        long period = (long) (BUFFER_SIZE * 1e9 / SAMPLE_RATE);
        long next = System.nanoTime();
        long sampleTime = 0;
        while (state == AsioDriverState.RUNNING) {
            for (AsioDriverListener listener : listeners) {
                listener.bufferSwitch(sampleTime, System.nanoTime(), activeChannels);
            }
            // The loopback: this period's output is the next period's input.
            for (int n = 0; n < outputs.length; n++) {
                System.arraycopy(outputs[n].buffer, 0, inputs[n].buffer, 0, BUFFER_SIZE);
                Arrays.fill(outputs[n].buffer, 0.0f);
            }
            sampleTime += BUFFER_SIZE;
            next += period;
            try {
                Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1000000));
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
