/*
 * One instance serves as both context element and key, so lookup, removal and folding treat it as
 * a one-element context.
 */
package unnamed;

/** A context element that serves as its own key. */
public final class SelfKeyedElement implements ContextElement, ContextKey {
    /**
     * Singleton that is its own key, so lookup and removal match only itself.
     */
    public static final SelfKeyedElement INSTANCE = new SelfKeyedElement();

    @Override
    public final ContextElement getContextElement(ContextKey contextKey) {
        // A lookup with any other key finds nothing, since this context holds no other element.
        if (InviteUi.equalsNullable(this, contextKey)) {
            return this;
        }
        return null;
    }

    @Override
    public final ContextKey getKey() {
        return this;
    }

    @Override
    public final ContextChain minusKey(ContextKey contextKey) {
        // Removing its own key leaves the empty context; any other key leaves it unchanged.
        return InviteUi.equalsNullable(this, contextKey) ? EmptyContext.INSTANCE : this;
    }

    @Override
    public final ContextChain plus(ContextChain context) {
        return InviteUi.wrapContext(this, context);
    }

    @Override
    public final Object fold(Object initial, FoldOperation operation) {
        // Folding a single element applies the operation exactly once, with initial as the
        // accumulator.
        return operation.apply(initial, this);
    }
}
