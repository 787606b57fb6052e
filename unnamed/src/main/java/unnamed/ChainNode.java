package unnamed;

/**
 * Node type of the track mixer; it holds nothing.
 */
public final class ChainNode {
}
