package unnamed;

/**
 * Adds a value() accessor to FunctionMarker.
 */
public interface ValueHolder extends FunctionMarker {
    Object value();
}
