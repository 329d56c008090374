/*
 * Holds static helpers: one shared EmptyState, a handler that passes a throwable to the current
 * thread's uncaught-exception handler, and a dispatch that returns null.
 */
package unnamed;

public final class BaseEntry {
    public static final EmptyState emptyState = new EmptyState(true);

    /**
     * Hands throwable to the current thread's uncaught-exception handler.
     */
    public static void handleException(ContextChain context, Throwable throwable) {
        Thread thread = Thread.currentThread();
        // The context argument is not consulted, and any exception thrown by the handler
        // propagates to the caller.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
    }

    public static Object dispatch(Object collector, Object channel, boolean consume, RetryContinuation continuation) {
        return null;
    }
}
