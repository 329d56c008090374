package unnamed;

/**
 * Extends FunctionMarker with a count() accessor.
 */
public interface Countable extends FunctionMarker {
    int count();
}
