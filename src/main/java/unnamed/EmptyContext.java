/*
 * Identity of context merging: folding returns the initial value untouched, lookups find nothing,
 * removing a key changes nothing, and plus returns the other context as it is.
 */
package unnamed;

/**
 * The context with no elements.
 */
public final class EmptyContext implements ContextChain {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Object fold(Object initial, FoldOperation operation) {
        return initial;
    }

    @Override
    public final ContextElement getContextElement(ContextKey key) {
        return null;
    }

    @Override
    public final ContextChain minusKey(ContextKey key) {
        return this;
    }

    @Override
    public final ContextChain plus(ContextChain context) {
        // ContextUtil.plus returns self when EmptyContext is on the right, and this returns the
        // argument when it is on the left, so the empty context drops out on either side.
        return context;
    }

    @Override
    public final String toString() {
        return "EmptyContext";
    }
}
