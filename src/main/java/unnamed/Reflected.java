package unnamed;

/**
 * Marker for a reflected callable.
 */
public interface Reflected {
}
