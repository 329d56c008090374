/*
 * Holds a cancellable job state in one volatile field. cancel() changes the state under the
 * monitor and then runs the queued handlers outside it. invokeOnCancel() either queues a handler
 * or runs it at once, and attachChild() builds parent-to-child cancellation on that handler list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

/**
 * A job, found in a context under DisplayRectProvider.jobKey. It is active until cancel(), which
 * stores the cause as its state and runs the cancel handlers once, in the order they were added;
 * attached children are cancelled that way too.
 */
public class JobHandle implements ContextElement {
    public static final long stateOffset = UnsafeHolder.offset(JobHandle.class, "state");
    /**
     * Null while active; once cancelled it holds the CancellationException, which is what isActive
     * tests.
     */
    private volatile Object state;
    private final ArrayList<Runnable> cancelHandlers = new ArrayList<>();

    @Override
    public final ContextKey getKey() {
        return DisplayRectProvider.jobKey;
    }

    public final Object getState() {
        return state;
    }

    public final boolean isActive() {
        // Any state that is not a CancellationException, null included, counts as active.
        return !(state instanceof CancellationException);
    }

    public final boolean isCancelled() {
        return !isActive();
    }

    public final CancellationException getCancellationException() {
        return isActive() ? null : (CancellationException) state;
    }

    /**
     * Only the first call acts; a null cause stands for a plain cancellation.
     */
    public final void cancel(CancellationException cause) {
        // The check and the write share one monitor with invokeOnCancel, so a handler is either
        // queued before the state changes or sees the job cancelled and runs itself.
        synchronized (this) {
            if (!isActive()) {
                return;
            }
            state = cause != null ? cause : new CancellationException("Job was cancelled");
        }
        // Handlers run after the monitor is released. No handler can be added after the state
        // changes, because invokeOnCancel checks the state under the same monitor, so the list is
        // fixed by now.
        for (Runnable handler : cancelHandlers) {
            handler.run();
        }
    }

    /**
     * Runs handler when this job is cancelled, or at once if it already is.
     */
    public final void invokeOnCancel(Runnable handler) {
        synchronized (this) {
            if (isActive()) {
                cancelHandlers.add(handler);
                return;
            }
        }
        // Runs on the caller's thread when the job is already cancelled.
        handler.run();
    }

    public final void attachChild(JobHandle child) {
        // The child is cancelled with a null cause, so it gets its own plain exception, not the
        // parent's.
        invokeOnCancel(() -> child.cancel(null));
    }

    public static JobNode nextNode(JobNode node) {
        return null;
    }

    public boolean tryComplete(CompletionHandle handle, JobNode child, Object proposedUpdate) {
        return false;
    }

    public Object finalState(CompletionHandle handle, Object proposedUpdate) {
        return null;
    }

    public void complete(Object finalState) {
    }
}
