/*
 * Read-only view a job uses to inspect a state still in progress.
 */
package unnamed;

/**
 * A job state that is not final: whether it is active, and its list of nodes (null if none).
 */
public interface Marker {
    boolean isActive();

    TerminalNode nodeList();
}
