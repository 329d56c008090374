/*
 * ResumableTask that passes its mode up to the base class and keeps the continuation delegate that
 * getDelegate returns. The volatile state and count fields are reached by raw offsets, resolved
 * through UnsafeHolder when the class loads, so renaming either field makes class initialisation
 * fail.
 */
package unnamed;

public final class SlotWaiter extends ResumableTask {
    public static final long stateOffset = UnsafeHolder.offset(SlotWaiter.class, "state");
    public static final long countOffset = UnsafeHolder.offset(SlotWaiter.class, "count");
    private volatile Object state;
    private volatile int count;
    public final ContinuationParams delegate;

    public SlotWaiter(ContinuationParams delegate, int mode) {
        super(mode);
        this.delegate = delegate;
    }

    public final void wake() {
    }

    @Override
    public final ContinuationParams getDelegate() {
        return delegate;
    }
}
