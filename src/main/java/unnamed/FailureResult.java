/*
 * Wraps the exception so that a failure can travel through resumeWith's single Object argument.
 */
package unnamed;

/**
 * A failed result, as passed to resumeWith.
 */
public final class FailureResult {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }
}
