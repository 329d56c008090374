package unnamed;

/**
 * Extends CoroutineScope with a count() accessor.
 */
public interface Countable extends CoroutineScope {
    int count();
}
