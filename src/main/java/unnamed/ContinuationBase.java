package unnamed;

/**
 * A continuation step: resume computes its result, which then resumes the completion.
 */
public abstract class ContinuationBase implements ContinuationParams {
    public final ContinuationParams completion;
    public final ContextChain context;

    public ContinuationBase(ContinuationParams completion) {
        this.completion = completion;
        // The context is read from completion once, at construction, so a step shares its
        // completion's context.
        this.context = completion.getContext();
    }

    public abstract Object resume(Object result);

    @Override
    public final ContextChain getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        // resume runs first, and its return value, a FailureResult included, is passed on. An
        // exception thrown by resume escapes instead of reaching completion.
        completion.resumeWith(resume(result));
    }
}
