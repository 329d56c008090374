/*
 * A Marker subinterface that adds no members of its own.
 */
package unnamed;

public interface CoroutineMarker extends Marker {}
