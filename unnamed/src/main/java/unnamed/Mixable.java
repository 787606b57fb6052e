/*
 * Declares a single stopRendering call whose result is a boolean.
 */
package unnamed;

public interface Mixable {

    boolean stopRendering();
}
