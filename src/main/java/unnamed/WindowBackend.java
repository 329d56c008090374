package unnamed;

/**
 * Marker for an optional extension backend; none is supplied.
 */
public interface WindowBackend {
}
