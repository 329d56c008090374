/*
 * Runnable whose run method does nothing, for places that need a Runnable.
 */
package unnamed;

public final class NoOpRunnable implements Runnable {
    @Override
    public final void run() {
    }
}
