/*
 * Declares setting a decibel level and separate input and output gains.
 */
package unnamed;

public interface Gainable {

    void setLevelDb(float levelDb, boolean minimumPhase);

    void setInputGain(float gain);

    void setOutputGain(float gain);
}
