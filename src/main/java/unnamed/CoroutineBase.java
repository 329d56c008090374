package unnamed;

/**
 * A job whose context is the parent context plus itself; it is cancelled with the parent's job.
 */
public abstract class CoroutineBase extends JobHandle {
    public final ContextChain context;

    public CoroutineBase(ContextChain parentContext, boolean active) {
        // The job adds itself to the parent context, replacing any job element there, so context
        // resolves the job key to this job.
        this.context = parentContext.plus(this);
        // The parent is looked up in parentContext rather than context, because context already
        // resolves the job key to this job.
        JobHandle parent = (JobHandle) parentContext.getContextElement(DisplayRectProvider.jobKey);
        if (parent != null) {
            parent.attachChild(this);
        }
    }

    /**
     * Runs block through the context's dispatcher when it needs dispatching, else at once. A job
     * cancelled before the block runs skips it.
     */
    public final void start(StartMode mode, Object receiver, CollectTask block) {
        Runnable body = () -> {
            if (isActive()) {
                block.invoke(this);
            }
        };
        CoroutineDispatcher dispatcher = (CoroutineDispatcher) context.getContextElement(DisplayRectProvider.interceptorKey);
        // With no dispatcher, or one that reports no dispatch is needed, block runs on the calling
        // thread before start returns.
        if (dispatcher != null && dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, body);
        } else {
            body.run();
        }
    }
}
