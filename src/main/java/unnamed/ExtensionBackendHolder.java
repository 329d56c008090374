/*
 * One static LazyValue, built from a LazyInitializer at class load, holds the backend for all
 * callers.
 */
package unnamed;

/**
 * The window extension backend, or null when the device has no window extensions.
 */
public abstract class ExtensionBackendHolder {
    public static final LazyValue backend = new LazyValue(new LazyInitializer(null, (byte) 0));
}
