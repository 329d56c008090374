/*
 * Forwards context and resumption straight to the wrapped continuation, which must be set before
 * either method is called.
 */
package unnamed;

/**
 * A continuation resumed through a dispatcher. Its slot field (at offset) holds a claimed
 * SlotWaiter for reuse.
 */
public final class DispatchedContinuation implements ContinuationParams {
    /**
     * Offset of the slot field, resolved once through UnsafeHolder for direct field access.
     */
    public static final long offset = UnsafeHolder.offset(DispatchedContinuation.class, "slot");
    private volatile Object slot;
    public ContinuationBase continuation;
    public Object countOrElement;

    @Override
    public final ContextChain getContext() {
        return continuation.context;
    }

    @Override
    public final void resumeWith(Object result) {
        continuation.resumeWith(result);
    }
}
