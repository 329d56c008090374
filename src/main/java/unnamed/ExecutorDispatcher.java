package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Runs every block on the given executor.
 */
public final class ExecutorDispatcher extends ExecutorCoroutineDispatcher {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
    }

    @Override
    public final void dispatch(ContextChain context, Runnable block) {
        // The context is not read. After close has shut the service down, execute may throw
        // RejectedExecutionException.
        executor.execute(block);
    }

    @Override
    public final void close() {
        // A plain Executor has no shutdown, so close leaves it running; an ExecutorService stops
        // accepting tasks, while tasks already queued still run.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
    }

    @Override
    public final String toString() {
        return executor.toString();
    }
}
