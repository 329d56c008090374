/*
 * Segment node of a linked list that decides when it may be unlinked, using one packed int updated
 * atomically. The high 16 bits hold the number of live pointers to the node, and the low bits hold
 * the number of cleaned slots. The node becomes reclaimable once no pointers remain, every slot is
 * cleaned and a successor exists. Readers call tryAcquire to take a pointer, releasePointer to
 * drop it, and onSlotCleaned as slots finish.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import sun.misc.Unsafe;

public abstract class RefCountedNode extends LinkedNode implements NotCompleted {
    public final long baseIndex;
    // Upper 16 bits count pointers, lower bits count cleaned slots.
    private volatile int cleanedAndPointers$volatile;
    /**
     * The updater and the raw Unsafe offset both address the same packed field, so both ways of
     * updating it stay consistent.
     */
    public static final AtomicIntegerFieldUpdater pointersUpdater;
    public static final long cleanedAndPointersOffset;

    public abstract int segmentSize();

    public abstract void process(int i, Node node);

    public RefCountedNode(long baseIndex, SegmentNode prev, int pointers) {
        super(prev);
        this.baseIndex = baseIndex;
        // Starts with the given pointers and zero cleaned slots. For example, 2 pointers and later
        // 5 cleaned slots read as (2 << 16) + 5 = 131077.
        this.cleanedAndPointers$volatile = pointers << 16;
    }

    @Override
    public final boolean isReclaimable() {
        // The value equals segmentSize only when the pointer count is zero and every slot is
        // cleaned. The tail node, which has no successor, is never reclaimable.
        return UnsafeHolder.unsafe.getIntVolatile(this, cleanedAndPointersOffset) == segmentSize() && getNext() != null;
    }

    public final boolean releasePointer() {
        // Subtracting 65536 removes one pointer, and the result reports whether that release made
        // the node reclaimable.
        return RefCountedNode.pointersUpdater.addAndGet(this, -65536) == segmentSize() && getNext() != null;
    }

    public final void onSlotCleaned() {
        // The counter reaches SEGMENT_SIZE only with zero pointers and all slots cleaned, so the
        // node then unlinks itself.
        if (RefCountedNode.pointersUpdater.incrementAndGet(this) == ChannelConstants.SEGMENT_SIZE) {
            remove();
        }
    }

    public final boolean tryAcquire() {
        while (true) {
            Unsafe unsafe = UnsafeHolder.unsafe;
            long offset = RefCountedNode.cleanedAndPointersOffset;
            final int visibleValue = unsafe.getIntVolatile(this, offset);
            {
                // A reclaimable node may be unlinked concurrently, so no new pointer is granted.
                if (visibleValue == segmentSize() && getNext() != null) {
                    return false;
                }
            }

            // A failed CAS means the value changed, so the loop re-reads it and retries.
            if (unsafe.compareAndSwapInt(this, offset, visibleValue, visibleValue + (1 << 16))) {
                return true;
            }
        }
    }

    static {
        pointersUpdater = AtomicIntegerFieldUpdater.newUpdater(RefCountedNode.class, "cleanedAndPointers$volatile");
        try {
            cleanedAndPointersOffset = UnsafeHolder.unsafe.objectFieldOffset(
                    RefCountedNode.class.getDeclaredField("cleanedAndPointers$volatile")
            );
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Throws the checked reflection exception unchecked through a generic cast; the
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
