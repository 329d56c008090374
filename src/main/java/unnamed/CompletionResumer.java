package unnamed;

/**
 * Completion node that, when cancelled, tries to hand completion on to the next node after job2.
 */
public final class CompletionResumer
extends AbstractJob {
    public final CompletionHandle handle;
    public final JobNode job2;
    public final JobHandle node;
    public final Object value;

    public CompletionResumer(JobHandle jobHandle, CompletionHandle completionHandle, JobNode jobNode, Object object) {
        this.node = jobHandle;
        this.handle = completionHandle;
        this.job2 = jobNode;
        this.value = object;
    }

    @Override
    public final boolean allowsCompletion() {
        // Returns false, unlike the base default.
        return false;
    }

    @Override
    public final void onCancelled(Throwable cause) {
        JobNode job2 = this.job2;
        JobNode nextNode = JobHandle.nextNode(job2);
        JobHandle jobHandle = this.node;
        CompletionHandle handle = this.handle;
        Object value = this.value;
        // If no next node accepts, state 2 is dispatched and the lookup is retried once. Only if
        // that also fails does the job complete with its final state; either successful try
        // returns without completing.
        if (nextNode == null || !jobHandle.tryComplete(handle, nextNode, value)) {
            handle.owner.dispatch(new CompletionState(2), 2);
            JobNode retryNode = JobHandle.nextNode(job2);
            if (retryNode == null || !jobHandle.tryComplete(handle, retryNode, value)) {
                jobHandle.complete(jobHandle.finalState(handle, value));
                return;
            }
        }
    }
}
