package unnamed;

import java.util.concurrent.ForkJoinPool;

/**
 * The shared worker pool behind BlockingIoDispatcher; eventLoop is this same instance.
 */
public final class Unconfined {
    public static final Unconfined dispatcher = new Unconfined();
    public final Unconfined eventLoop = this;

    public final void dispatch(Runnable block, boolean tail) {
        ForkJoinPool.commonPool().execute(block);
    }
}
