/*
 * Marker interface with no methods for states still pending.
 */
package unnamed;

public interface NotCompleted {
}
