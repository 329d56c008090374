/*
 * Singleton dispatcher that hands work to a JVM-wide pool.
 */
package unnamed;

import java.util.concurrent.ForkJoinPool;

/**
 * The shared worker pool behind BlockingIoDispatcher; eventLoop is this same instance.
 */
public final class SharedWorkerPool {
    public static final SharedWorkerPool dispatcher = new SharedWorkerPool();
    public final SharedWorkerPool eventLoop = this;

    public final void dispatch(Runnable block, boolean tail) {
        // Every block goes to the common ForkJoinPool, which is shared with all other users of
        // that pool.
        ForkJoinPool.commonPool().execute(block);
    }
}
