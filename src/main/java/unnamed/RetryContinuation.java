/*
 * When resumed, stores the result in value, sets bit 31 of the int flags, and re-enters
 * BaseEntry.dispatch with null, null, false and itself.
 */
package unnamed;

public final class RetryContinuation extends ContinuationBase {
    public int flags;
    public Object value;
    public boolean pending;
    public Frame frame;
    public Context2 context;
    public ActionContext owner;

    public RetryContinuation(ContinuationParams params) {
        super(params);
    }

    @Override
    public final Object resume(Object result) {
        value = result;
        flags |= 1L << 31;
        return BaseEntry.dispatch(null, null, false, this);
    }
}
