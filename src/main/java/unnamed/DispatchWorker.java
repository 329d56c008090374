package unnamed;

/**
 * Runs its task, then every task the dispatcher hands out, until there is none.
 */
public final class DispatchWorker implements Runnable {
    public final LimitedDispatcher dispatcher;
    public final Runnable task;

    public DispatchWorker(LimitedDispatcher dispatcher, Runnable task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public final void run() {
        // The loop ends once takeNextTask returns null. A task that throws also stops the loop,
        // since nothing here catches.
        for (Runnable next = task; next != null; next = dispatcher.takeNextTask()) {
            next.run();
        }
    }
}
