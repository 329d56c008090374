/*
 * Implemented by ContinuationBase and DispatchedContinuation, both of which forward to another
 * continuation.
 */
package unnamed;

/**
 * A continuation: its context, and resumption with a result (a FailureResult for a failure).
 */
public interface ContinuationParams {
    ContextChain getContext();

    void resumeWith(Object result);
}
