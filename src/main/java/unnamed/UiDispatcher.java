/*
 * Dispatcher whose dispatch ignores the context and posts the block through a new main-looper
 * Handler on each call. The block therefore always runs later on the main thread, even when it is
 * dispatched from that thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts every block to the main looper.
 */
public final class UiDispatcher extends CoroutineDispatcher {
    public UiDispatcher delegate;

    @Override
    public final void dispatch(ContextChain context, Runnable block) {
        new Handler(Looper.getMainLooper()).post(block);
    }

    @Override
    public final String toString() {
        return "Dispatchers.Main";
    }
}
