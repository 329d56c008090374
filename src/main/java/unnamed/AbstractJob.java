/*
 * Base node that a JobHandle keeps in its state, either as that state itself or as an entry in a
 * node list the state exposes. dispose detaches the node without locks: when the node is the whole
 * state it swaps in the shared empty state, and when it sits in a list it marks its next link with
 * a RemovedEntry, retrying compare-and-swap through Unsafe on contention. The job field must be
 * assigned before dispose, getJob or toString run. Subclasses supply onCancelled and may override
 * allowsCompletion.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class AbstractJob extends BaseState implements DisposableHandle, Marker {
    /**
     * Owning job whose state this node lives in; getJob throws while it is still null.
     */
    public JobHandle job;

    @Override
    public final void dispose() {
        // Each lost compare-and-swap leads back to a fresh read of the field that changed, so the
        // method never acts on a stale state.
        JobHandle job = this.getJob();
        while (true) {
            Object state = job.getState();
            // A state that is not a node either exposes a list to unlink from or has nothing to
            // detach; either way the method ends in this branch.
            if (!(state instanceof AbstractJob)) {
                // The job holds a list of nodes: unlink this node from it.
                if (state instanceof Marker && ((Marker) state).nodeList() != null) {
                    while (true) {
                        Object next = this.getNext();
                        // A RemovedEntry as next means this node was already unlinked, so a second
                        // dispose changes nothing.
                        if (next instanceof RemovedEntry) {
                            return;
                        }
                        // A next link pointing back at this node also ends the call without
                        // change.
                        if (next == this) {
                            return;
                        }
                        BaseState nextNode = (BaseState) next;
                        Unsafe unsafe = UnsafeHolder.unsafe;
                        long removedRefOffset = BaseState.removedRefOffset;
                        // The RemovedEntry wrapping the successor is cached in a field of that
                        // successor, read and written with volatile access, so later calls that
                        // find it set reuse the same instance.
                        RemovedEntry removed = (RemovedEntry) unsafe.getObjectVolatile(nextNode, removedRefOffset);
                        if (removed == null) {
                            removed = new RemovedEntry(nextNode);
                            unsafe.putObjectVolatile(nextNode, removedRefOffset, removed);
                        }
                        Unsafe casUnsafe;
                        long nextOffset;
                        // A failed swap is retried while this node's next still holds the value
                        // read; once it differs, the outer loop re-reads next and rechecks the
                        // removed and self cases.
                        do {
                            casUnsafe = UnsafeHolder.unsafe;
                            nextOffset = BaseState.nextOffset;
                            // Replacing next with the marker records the removal, and on success
                            // the successor's waiters are notified.
                            if (casUnsafe.compareAndSwapObject(this, nextOffset, next, removed)) {
                                nextNode.notifyWaiters();
                                return;
                            }
                        } while (casUnsafe.getObjectVolatile(this, nextOffset) == next);
                    }
                }
                return;
            }
            // Another node as the state means this one is not the job's state, so the loop exits
            // and nothing changes.
            if (state != this) {
                break;
            }
            // This node is the job's only state: replace it with the empty state.
            EmptyState emptyState = BaseEntry.emptyState;
            Unsafe unsafe;
            long stateOffset;
            // If the swap fails and the state field now holds something else, the outer loop
            // starts over with that state; while it still holds this node the swap is retried.
            do {
                unsafe = UnsafeHolder.unsafe;
                stateOffset = JobHandle.stateOffset;
                if (unsafe.compareAndSwapObject(job, stateOffset, state, emptyState)) {
                    return;
                }
            } while (unsafe.getObjectVolatile(job, stateOffset) == state);
        }
    }

    public final JobHandle getJob() {
        JobHandle jobHandle = this.job;
        // An unassigned job raises UninitializedAccess, with its stack trace trimmed through
        // InviteUi.
        if (jobHandle == null) {
            UninitializedAccess uninitializedAccess = new UninitializedAccess("lateinit property job has not been initialized");
            InviteUi.trimStackTrace(uninitializedAccess, InviteUi.class.getName());
            throw uninitializedAccess;
        }
        return jobHandle;
    }

    public abstract void onCancelled(Throwable cause);

    /**
     * A node reports itself active and, with nodeList returning null, never as carrying a list, so
     * dispose treats a node state only through the single-node branch.
     */
    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final TerminalNode nodeList() {
        return null;
    }

    /**
     * Default true; CompletionResumer overrides it to false.
     */
    public boolean allowsCompletion() {
        return true;
    }

    @Override
    public final String toString() {
        // Builds SimpleName@id[job@id] from ContextUtil.identityHex of this node and of its job;
        // because it calls getJob, it throws while job is unset.
        return new StringBuilder(this.getClass().getSimpleName())
                .append('@')
                .append(ContextUtil.identityHex(this))
                .append("[job@")
                .append(ContextUtil.identityHex(this.getJob()))
                .append(']')
                .toString();
    }
}
