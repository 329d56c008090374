/*
 * Base for interceptors that report the key given at construction, so ContextElement lookups match
 * that key.
 */
package unnamed;

public abstract class DispatcherBase implements ContextInterceptor {
    public final ContextKey key;

    public DispatcherBase(ContextKey key) {
        this.key = key;
    }

    @Override
    public final ContextKey getKey() {
        return key;
    }
}
