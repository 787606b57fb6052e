// Stand-in for the ASIO driver wrapper, which can't be had: the states of the stand-in driver.
package com.evdelor.sound.asio;

/**
 * States of a driver, in the order it passes through them.
 */
public enum AsioDriverState {
    UNLOADED, LOADED, INITIALIZED, PREPARED, RUNNING
}
