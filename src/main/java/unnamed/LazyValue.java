/*
 * Thread-safe one-shot cache around a LazyInitializer.
 */
package unnamed;

/**
 * Computes its value once through the initializer and caches it.
 */
public final class LazyValue {
    public LazyInitializer init;
    public Object value;

    public LazyValue(LazyInitializer init) {
        this.init = init;
    }

    /**
     * Synchronized so that two threads cannot both run the initializer.
     */
    public final synchronized Object getValue() {
        if (init != null) {
            value = init.value();
            // Clearing init marks the value as computed, so even a null result is never
            // recomputed.
            init = null;
        }
        return value;
    }
}
