package unnamed;

/**
 * Marker for a class reference.
 */
public interface ClassHandle {
}
