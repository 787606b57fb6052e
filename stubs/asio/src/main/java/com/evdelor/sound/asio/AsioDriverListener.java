// Stand-in for the ASIO driver wrapper, which can't be had: the callbacks of the stand-in driver.
package com.evdelor.sound.asio;

import java.util.Set;

/**
 * Receives the driver's callbacks, on the driver's thread.
 */
public interface AsioDriverListener {

    void sampleRateDidChange(double sampleRate);

    void resetRequest();

    void resyncRequest();

    void bufferSizeChanged(int bufferSize);

    void latenciesChanged(int inputLatency, int outputLatency);

    /**
     * Called once a buffer period while the driver runs.
     * @param sampleTime samples played since the driver started
     * @param systemTime System.nanoTime() at the callback
     * @param activeChannels the active channels, inputs then outputs, each by index
     */
    void bufferSwitch(long sampleTime, long systemTime, Set activeChannels);
}
