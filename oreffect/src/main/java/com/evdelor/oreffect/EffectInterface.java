package com.evdelor.oreffect;

/**
 * Contract shared by every effect: processing, playback start and stop, persistence, copying
 * settings and language selection all go through these methods.
 */
public interface EffectInterface {  
    
    // Processes samples from InData into OutData; returns false on failure
    boolean apply(int[] InData, int[] OutData, int samples, float applied, double sampleRate, float dryWetRatio, float limit, EnvelopeInterface EnvA, EnvelopeInterface EnvB, double position, double duration);
    
    boolean allowsDryWetMix();
    
    boolean allowsSideChaining();
    
    /**
     * Returns false when playback cannot start.
     */
    boolean startPlay();
    
    void stopPlay();
    
    boolean hasData();
    
    boolean readObject(ReadInterface reader);
    
    boolean writeObject(WriteInterface write);

    // Copies the settings of the given effect into this one
    void setEqual(EffectInterface effect);

    void setLanguage(String lang);

}
