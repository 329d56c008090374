/*
 * Executor adapter over MainActivity's handler.
 */
package unnamed;

import com.sydero.synco.MainActivity;

import java.util.concurrent.Executor;

/**
 * Posts every command to the activity's main-thread handler.
 */
public final class MainThreadExecutor implements Executor {
    public final MainActivity activity;

    public MainThreadExecutor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute(Runnable command) {
        // post() queues the command and returns at once, so execute never runs it inline, even
        // when called on the main thread.
        activity.handler.post(command);
    }
}
