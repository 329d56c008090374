package unnamed;

/** A context element that serves as its own key. */
public final class ub implements Entry, ContextKey {
    /**
     * Singleton that is its own key, so lookup and removal match only itself.
     */
    public static final ub INSTANCE = new ub();

    @Override
    public final Entry a(ContextKey contextKey) {
        if (ViewUtil.equalsNullable(this, contextKey)) {
            return this;
        }
        return null;
    }

    @Override
    public final ContextKey getKey() {
        return this;
    }

    @Override
    public final Node g(ContextKey contextKey) {
        // Removing its own key leaves the empty node; any other key leaves it unchanged.
        return ViewUtil.equalsNullable(this, contextKey) ? EmptyNode.INSTANCE : this;
    }

    @Override
    public final Node i(Node node) {
        return ViewUtil.wrapContext(this, node);
    }

    @Override
    public final Object h(Object obj, Combiner combiner) {
        return combiner.combine(obj, this);
    }
}
