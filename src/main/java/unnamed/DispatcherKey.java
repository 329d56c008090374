package unnamed;

/**
 * A key under a base key; tryCast maps an element of the base key to this key's element, or null.
 */
public final class DispatcherKey implements ContextKey {
    public final ContextKey topKey;
    public final Mapper tryCast;

    public DispatcherKey(ContextKey base, Mapper tryCast) {
        // A key built on another DispatcherKey takes over that key's topKey, so a chain collapses
        // to its base. Example: C built on B, built on A, gives C.topKey == A.
        this.topKey = base instanceof DispatcherKey ? ((DispatcherKey) base).topKey : base;
        this.tryCast = tryCast;
    }
}
