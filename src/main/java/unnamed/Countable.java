package unnamed;

/**
 * Extends l6 with a count() accessor.
 */
public interface Countable extends l6 {
    int count();
}
