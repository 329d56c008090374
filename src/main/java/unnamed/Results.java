/*
 * Extracts the exception from a failure result, or gives null for any other value.
 */
package unnamed;

public final class Results {
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof FailureResult ? ((FailureResult) result).exception : null;
    }
}
