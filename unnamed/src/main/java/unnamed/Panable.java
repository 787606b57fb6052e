/*
 * Declares setting a pan value, with a minimum-phase flag.
 */
package unnamed;

public interface Panable {

    void setPan(float pan, boolean minimumPhase);
}
