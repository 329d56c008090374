/*
 * Abstract base with a private volatile int whose offset is found at class load, for raw Unsafe
 * access.
 */
package unnamed;

public abstract class VolatileStateHolder {
    /**
     * Offset of field a, for Unsafe access. A failed lookup is rethrown unchecked when the class
     * loads.
     */
    public static final long stateOffset;
    // Accessed through Unsafe by its offset.
    private volatile int a;

    static {
        try {
            stateOffset = UnsafeHolder.unsafe.objectFieldOffset(
                    VolatileStateHolder.class.getDeclaredField("a")
            );
        } catch (Throwable throwable) {
            // Written as a throw so the compiler sees this branch end and treats stateOffset as
            // definitely assigned. rethrow itself throws the original Throwable unwrapped, through
            // an unchecked cast.
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
