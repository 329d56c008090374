/*
 * Caps how many of this dispatcher's tasks run at once on a delegate dispatcher. dispatch queues
 * each task and, while the running-worker count is below parallelism, reserves a slot and sends a
 * DispatchWorker with the next queued task to the delegate. takeNextTask hands out queued tasks
 * and releases the slot once the queue is empty.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class LimitedDispatcher extends CoroutineDispatcher implements DelayCapable {
    /**
     * The updater and the offset target the same field: the updater increments and decrements it,
     * and the offset gives volatile reads of it.
     */
    public static final AtomicIntegerFieldUpdater runningWorkersUpdater;
    public static final long runningWorkersOffset;
    private volatile int runningWorkers$volatile;
    public final LockFreeQueue queue;
    public final int parallelism;
    public final Object lock;
    public final CoroutineDispatcher delegate;

    // 静态代码块先取runningWorkers$volatile的偏移量
    static {
        runningWorkersUpdater = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers$volatile");
        try {
            runningWorkersOffset = UnsafeHolder.unsafe.objectFieldOffset(LimitedDispatcher.class.getDeclaredField("runningWorkers$volatile"));
        } catch (final NoSuchFieldException e) {
            throw sneakyThrow(e);
        }
    }

    public LimitedDispatcher(CoroutineDispatcher dispatcher, int parallelism) {
        super();
        DelayCapable parallel = null;
        if (dispatcher instanceof DelayCapable) {
            parallel = (DelayCapable)dispatcher;
        }
        if (parallel == null) {
            // 委托调度器不支持延迟时读取默认延迟配置
            int defaultDelay = DelayConfig.DEFAULT_DELAY;
        }
        this.delegate = dispatcher;
        this.parallelism = parallelism;
        this.queue = new LockFreeQueue();
        this.lock = new Object();
    }

    @Override
    public void dispatch(ContextChain context, Runnable startTask) {
        queue.addLast(startTask);
//      正在运行的工作者未达到并行上限时，再启动一个工作者
        int runningWorkers = UnsafeHolder.unsafe.getIntVolatile(this, runningWorkersOffset);
        // This unlocked fast path covers, for example, parallelism 2 with two workers running,
        // where the task simply stays queued.
        if (runningWorkers >= this.parallelism)
            return;
        synchronized (this.lock) {
            // Rechecked under the lock because another thread may have taken the last slot since
            // the first read.
            runningWorkers = UnsafeHolder.unsafe.getIntVolatile(this, runningWorkersOffset);
            if (runningWorkers >= this.parallelism)
                return;
            runningWorkersUpdater.incrementAndGet(this);
        }
        // The worker starts with the oldest queued task, which need not be startTask, and null
        // means takeNextTask already released the reserved slot.
        Runnable nextTask = takeNextTask();
        if (nextTask == null)
            return;
        final DispatchWorker worker = new DispatchWorker(this, nextTask);
        this.delegate.dispatch(this, worker);
    }

    public final Runnable takeNextTask() {
        while (true) {
            final Object task = this.queue.removeFirst();
            if (task != null)
                return (Runnable)task;
            synchronized (this.lock) {
                // The slot is released and the queue rechecked under the lock, so a task queued
                // while dispatch saw the limit reached is not left behind. If one arrived, the
                // slot is taken back and the loop retries.
                runningWorkersUpdater.decrementAndGet(this);
                if (this.queue.size() == 0)
                    return null;
                runningWorkersUpdater.incrementAndGet(this);
            }
        }
    }

    public String toString() {
        return delegate + ".limitedParallelism(" + this.parallelism + ')';
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
