/*
 * Segment of a concurrent channel holding SEGMENT_SIZE cells, each stored as two adjacent entries
 * in one atomic array. process handles a cancelled waiter: it moves the cell's state to an
 * interrupted marker, clears the paired entry and, for senders, waits for buffer expansion to
 * catch up. It then counts the slot as cleaned through RefCountedNode. Slot states are compared by
 * identity against ChannelConstants markers and the Waiter and BufferedWaiter types.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

import sun.misc.Unsafe;

public final class SegmentNode extends RefCountedNode {
    public final ChannelCore pool;
    /**
     * Cell i uses index 2i, written by setState, and index 2i + 1, read by getSlot and written by
     * casSlot and setNext.
     */
    public final AtomicReferenceArray slots;

    public SegmentNode(long baseIndex, SegmentNode prev, ChannelCore pool, int pointers) {
        super(baseIndex, prev, pointers);
        this.pool = pool;
        this.slots = new AtomicReferenceArray(ChannelConstants.SEGMENT_SIZE << 1);
    }

    @Override
    public final int segmentSize() {
        return ChannelConstants.SEGMENT_SIZE;
    }

    @Override
    public final void process(int index, Node event) {
        // Indexes of SEGMENT_SIZE or more mark a cancelled receiver, so SEGMENT_SIZE + 3 means
        // receiver cell 3.
        boolean isReceive = index >= ChannelConstants.SEGMENT_SIZE;
        if (isReceive) index -= ChannelConstants.SEGMENT_SIZE;
        // Reads the element slot; the value is not used.
        this.slots.get(index << 1);

        while (true) {
            final var state = getSlot(index);
            if (state instanceof Waiter || state instanceof BufferedWaiter) {
                // Only the thread whose CAS wins does the cleanup; a lost race re-reads the state.
                if (casSlot(index, state,
                        isReceive ? ChannelConstants.INTERRUPTED_RCV : ChannelConstants.INTERRUPTED_SEND)) {
                    setState(index, null);
                    // Receiver cells pass isSender false, so they skip the expansion wait.
                    finishRelease(index, !isReceive);
                    if (isReceive) pool.getClass();
                    return;
                } else {
                    continue;
                }
            } else if (state == ChannelConstants.INTERRUPTED_RCV || state == ChannelConstants.INTERRUPTED_SEND) {
                // The cell was already interrupted, so only the paired entry is cleared and the
                // cleaned count is not bumped again.
                setState(index, null);
                if (isReceive) pool.getClass();
                return;
            } else if (state == ChannelConstants.RESUMING_BY_EB || state == ChannelConstants.RESUMING_BY_RCV) {
                // Another party is resuming this cell, so the loop spins until it settles.
                continue;
            } else if (state == ChannelConstants.DONE_RCV || state == ChannelConstants.BUFFERED
                    || state == ChannelConstants.CHANNEL_CLOSED) {
                // The cell is already done, buffered or closed, so nothing needs cleaning.
                break;
            } else {
                ThrowHelper.throwIllegalStateWith("unexpected state: ", state);
                break;
            }
        }
    }

    /**
     * Retries while the slot still holds expect, and returns false only after seeing a different
     * value.
     */
    public final boolean casSlot(int i, Object expect, Object value) {
        final int i1 = (i << 1) + 1;
        do {
            if (this.slots.compareAndSet(i1, expect, value)) {
                return true;
            }
        } while (this.slots.get(i1) == expect);
        return false;
    }

    public final Object getSlot(int i) {
        return this.slots.get((i << 1) + 1);
    }

    /**
     * Only senders on a channel that is neither rendezvous nor unlimited wait for buffer
     * expansion. onSlotCleaned runs in every case.
     */
    public final void finishRelease(int i, boolean isSender) {
        if (isSender) {
            final var pool = this.pool;
            // Global cell number: segment 2, cell 3 gives 2 * SEGMENT_SIZE + 3.
            final long globalIndex = baseIndex * ChannelConstants.SEGMENT_SIZE + i;
            final long offset = ChannelCore.completedExpandBuffersOffset;
            if (!pool.isRendezvousOrUnlimited()) {
                // Spin until the buffer end has moved past this cell.
                while (pool.getBufferEnd() <= globalIndex) {
                }
                // First tries up to WAIT_ITERATIONS plain checks before taking the slower path
                // that sets the pause bit.
                final int maxIterations = ChannelConstants.WAIT_ITERATIONS;
                int iter = 0;
                while (true) {
                    if (iter >= maxIterations) {
                        // Set the pause bit, keeping the completed counter in the low 62 bits.
                        Unsafe unsafe;
                        long current;
                        do {
                            unsafe = UnsafeHolder.unsafe;
                            current = unsafe.getLongVolatile(pool, offset);
                        } while (!unsafe.compareAndSwapLong(pool, offset, current,
                                0x4000000000000000L + (current & 0x3fffffffffffffffL)));
                        while (true) {
                            long bufferEnd = pool.getBufferEnd();
                            Unsafe unsafe1 = UnsafeHolder.unsafe;
                            long packed = unsafe1.getLongVolatile(pool, offset);
                            long completed = packed & 0x3fffffffffffffffL;
                            boolean paused = (packed & 0x4000000000000000L) != 0L;
                            // Done when the completed count equals a buffer end that did not move
                            // between the two reads. The masking CAS clears both top bits.
                            if (bufferEnd == completed && bufferEnd == pool.getBufferEnd()) {
                                // Clear the pause bit again.
                                Unsafe unsafe2;
                                long packed2;
                                do {
                                    unsafe2 = UnsafeHolder.unsafe;
                                    packed2 = unsafe2.getLongVolatile(pool, offset);
                                } while (!unsafe2.compareAndSwapLong(pool, offset, packed2,
                                        packed2 & 0x3fffffffffffffffL));
                                break;
                            }
                            // If the pause bit was cleared, one CAS sets it again; a failed CAS is
                            // harmless because the loop re-reads.
                            if (!paused) {
                                unsafe1.compareAndSwapLong(pool, offset, packed, completed + 0x4000000000000000L);
                            }
                        }
                        break;
                    }
                    long bufferEnd = pool.getBufferEnd();
                    // Low 62 bits hold the completed-expansion count, so 0x4000000000000005 means
                    // 5 completed with pause set.
                    if (bufferEnd == (UnsafeHolder.unsafe.getLongVolatile(pool, offset) & 0x3fffffffffffffffL)
                            && bufferEnd == pool.getBufferEnd()) {
                        break;
                    }
                    iter++;
                }
            }
        }

        // Runs for senders and receivers alike, after any waiting.
        onSlotCleaned();
    }

    public final void setState(int i, Object value) {
        this.slots.set(i << 1, value);
    }

    public final void setNext(int i, FoldValue e) {
        this.slots.set((i << 1) + 1, e);
    }
}
