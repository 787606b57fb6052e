package com.evdelor.oreffect;

/**
 * Envelope handed to an effect's apply method.
 */
public interface EnvelopeInterface {
}
