/*
 * Runnable task that resumes its delegate's continuation with the outcome held in its state field.
 * run installs the continuation's thread context, reads the state, and resumes with a
 * FailureResult for a Failure state or for a cancelled job found in the context, otherwise with
 * getSuccessfulResult of the state. The previous thread context is restored afterwards, and any
 * throwable escaping this work is reported through handleFatalException instead of leaving run.
 * Subclasses supply getDelegate and may change how states are read and unwrapped.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class ResumableTask
extends TaskBase {
    /**
     * Only values 1 and 2 make run look up the context's job and check it for cancellation.
     */
    public int resumeMode;

    public ResumableTask(int resumeMode) {
        super(0L, false);
        this.resumeMode = resumeMode;
    }

    /**
     * Hook called with the job's CancellationException just before the continuation is resumed
     * with it; does nothing by default.
     */
    public void onCancellation(CancellationException cause) {
    }

    /**
     * Returns the cause of a Failure state; any other state, null included, gives null and counts
     * as success.
     */
    public Throwable getExceptionOrNull(Object state) {
        Failure failure;
        if (state instanceof Failure) {
            failure = (Failure) state;
        } else {
            failure = null;
        }
        if (failure == null) return null;
        return failure.cause;
    }

    public abstract ContinuationParams getDelegate();

    /**
     * By default the state goes to the continuation unchanged.
     */
    public Object getSuccessfulResult(Object state) {
        return state;
    }

    public Object getState() {
        // Volatile read of the field at ResumeOffsets.stateOffset, so a state written by another
        // thread is seen when the task runs.
        return UnsafeHolder.unsafe.getObjectVolatile(this, ResumeOffsets.stateOffset);
    }

    /**
     * Wraps the throwable, with this task's description, in a WrappedError and hands it to
     * BaseEntry.handleException with the delegate's context.
     */
    public final void handleFatalException(Throwable throwable) {
        WrappedError wrappedError = new WrappedError("Fatal exception in coroutines machinery for " + this
                + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers", throwable);
        BaseEntry.handleException(this.getDelegate().getContext(), wrappedError);
    }

    @Override
    public final void run() {
        try {
            // The delegate must be a DispatchedContinuation; any other type throws
            // ClassCastException, which the outer catch reports as fatal.
            DispatchedContinuation dispatched = (DispatchedContinuation) this.getDelegate();
            ContinuationBase continuation = dispatched.continuation;
            ContextChain context = continuation.context;
            Object countOrElement = dispatched.countOrElement;
            Object oldValue = InviteUi.updateThreadContext(context, countOrElement);
            // resumeChain runs only when updateThreadContext returned something other than
            // noThreadElements.
            if (oldValue != InviteUi.noThreadElements) {
                ColorUtil.resumeChain(continuation, context);
            }
            try {
                Object state = this.getState();
                Throwable exception = this.getExceptionOrNull(state);
                JobHandle job;
                if (exception == null) {
                    int mode = this.resumeMode;
                    // Only cancellable resume modes look up the job.
                    if (mode == 1 || mode == 2) {
                        job = (JobHandle) context.getContextElement(DisplayRectProvider.jobKey);
                    } else {
                        job = null;
                    }
                } else {
                    job = null;
                }
                // A cancelled job takes precedence over a stored success value, so a job cancelled
                // while the task waited resumes the continuation with its CancellationException.
                if (job != null && job.isCancelled()) {
                    CancellationException cause = job.getCancellationException();
                    this.onCancellation(cause);
                    continuation.resumeWith(new FailureResult(cause));
                } else if (exception != null) {
                    // Failures resume wrapped in FailureResult; success passes through
                    // getSuccessfulResult.
                    continuation.resumeWith(new FailureResult(exception));
                } else {
                    continuation.resumeWith(this.getSuccessfulResult(state));
                }
            } finally {
                // The previous thread context is restored even if resumeWith throws.
                InviteUi.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable throwable) {
            // Failures from the cast, the context switch or resumeWith end here rather than
            // propagating out of run.
            this.handleFatalException(throwable);
        }
    }
}
