/*
 * Lets a sequence source be iterated once. iterator atomically takes the source and clears it, so
 * a second or concurrent call finds null and reports the error through ThrowHelper.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class OnceSequence implements Sequence {
    public final AtomicReference sequence;
    public OnceSequence(SequenceSource sequence) { this.sequence = new AtomicReference<>(sequence); }
    @Override public final Iterator iterator() {
        Sequence source = (Sequence) this.sequence.getAndSet(null);
        if (source != null) return source.iterator();
        ThrowHelper.throwIllegalState("This sequence can be consumed only once.");
        return null;
    }
}
