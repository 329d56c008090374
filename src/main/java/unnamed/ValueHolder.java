package unnamed;

/**
 * Adds a value() accessor to CoroutineScope.
 */
public interface ValueHolder extends CoroutineScope {
    Object value();
}
