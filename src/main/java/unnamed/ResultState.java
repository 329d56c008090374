/*
 * Marker interface with no methods for result states.
 */
package unnamed;

public interface ResultState {
}
