/*
 * Job node carrying a parent job, a completion handle, a child node and a proposed update, which
 * reacts to cancellation by walking on from that child. It reports false from allowsCompletion,
 * unlike the AbstractJob default.
 */
package unnamed;

/**
 * Completion node that, when cancelled, tries to hand completion on to the next node after child.
 */
public final class CompletionResumer
extends AbstractJob {
    public final CompletionHandle handle;
    public final JobNode child;
    public final JobHandle parent;
    public final Object proposedUpdate;

    public CompletionResumer(JobHandle parent, CompletionHandle handle, JobNode child, Object proposedUpdate) {
        this.parent = parent;
        this.handle = handle;
        this.child = child;
        this.proposedUpdate = proposedUpdate;
    }

    @Override
    public final boolean allowsCompletion() {
        return false;
    }

    @Override
    public final void onCancelled(Throwable cause) {
        JobNode child = this.child;
        JobNode nextNode = JobHandle.nextNode(child);
        JobHandle parent = this.parent;
        CompletionHandle handle = this.handle;
        Object proposedUpdate = this.proposedUpdate;
        // If a node follows child and tryComplete accepts it, nothing else happens. Otherwise the
        // handle's owner is sent CompletionState(2), the node after child is looked up again and
        // one more tryComplete is made; only when that also fails, or no node follows, does the
        // parent complete with finalState of the handle and proposed update.
        if (nextNode == null || !parent.tryComplete(handle, nextNode, proposedUpdate)) {
            handle.owner.dispatch(new CompletionState(2), 2);
            JobNode retryNode = JobHandle.nextNode(child);
            if (retryNode == null || !parent.tryComplete(handle, retryNode, proposedUpdate)) {
                parent.complete(parent.finalState(handle, proposedUpdate));
                return;
            }
        }
    }
}
