/*
 * Keeps a node's next link and removal reference in volatile fields, with their field offsets
 * computed once. The notify and dispatch hooks are empty for subclasses.
 */
package unnamed;

/**
 * A node of a job's node list. Its next link starts as a self link; a RemovedEntry there marks
 * the node removed.
 */
public abstract class BaseState {
    /**
     * The offsets are looked up by field name, so renaming next or removedRef breaks them.
     */
    public static final long nextOffset = UnsafeHolder.offset(BaseState.class, "next");
    public static final long removedRefOffset = UnsafeHolder.offset(BaseState.class, "removedRef");
    private volatile Object next = this;
    private volatile RemovedEntry removedRef;

    public final Object getNext() {
        return next;
    }

    public void notifyWaiters() {
    }

    public boolean isRemoved() {
        return next instanceof RemovedEntry;
    }

    public void dispatch(CompletionState state, int mode) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + ContextUtil.identityHex(this);
    }
}
