package unnamed;

/**
 * Adds a value() accessor to FunctionBase.
 */
public interface ValueHolder extends FunctionBase {
    Object value();
}
