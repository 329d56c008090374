/*
 * Lock-free queue of Runnables built from a chain of QueueSegment objects. Only the current
 * segment is held here, in a volatile field that is read and swapped through Unsafe at CUR_OFFSET.
 * Each operation delegates to the current segment. When that segment can take or give no more, the
 * field is advanced to the segment's successor and the operation retries. The advance uses
 * compare-and-swap from the old segment, so each segment is replaced only once even when several
 * threads race.
 */
package unnamed;

import sun.misc.Unsafe;

public class LockFreeQueue {
    public static final long CUR_OFFSET;
    private volatile Object _cur$volatile = new QueueSegment(8, false);

    static {
        try {
            // The field offset is resolved once, at class load; any failure is rethrown unchanged.
            CUR_OFFSET = UnsafeHolder.unsafe.objectFieldOffset(LockFreeQueue.class.getDeclaredField("_cur$volatile"));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public final boolean addLast(Runnable runnable) {
        while (true) {
            QueueSegment queueSegment = (QueueSegment) UnsafeHolder.unsafe.getObjectVolatile(this, CUR_OFFSET);
            // 0: added, 1: move on to the next segment and retry, 2: rejected
            int result = queueSegment.addLast(runnable);
            Unsafe unsafe = UnsafeHolder.unsafe;
            if (result == 0) {
                return true;
            }
            if (result != 1) {
                // Any result other than 0, 1 or 2 simply loops and retries on the current segment.
                if (result == 2) {
                    return false;
                }
            } else {
                QueueSegment next = queueSegment.next();
                do {
                } while (!unsafe.compareAndSwapObject(this, CUR_OFFSET, queueSegment, next) && unsafe.getObjectVolatile(this, CUR_OFFSET) == queueSegment);
            }
        }
    }

    public final void close() {
        while (true) {
            Unsafe unsafe = UnsafeHolder.unsafe;
            QueueSegment queueSegment = (QueueSegment) unsafe.getObjectVolatile(this, CUR_OFFSET);
            // True ends closing; otherwise advance to the next segment and try closing there.
            if (queueSegment.close()) {
                return;
            }
            QueueSegment next = queueSegment.next();
            do {
            } while (!UnsafeHolder.unsafe.compareAndSwapObject(this, CUR_OFFSET, queueSegment, next) && UnsafeHolder.unsafe.getObjectVolatile(this, CUR_OFFSET) == queueSegment);
        }
    }

    public final int size() {
        Unsafe unsafe = UnsafeHolder.unsafe;
        QueueSegment queueSegment = (QueueSegment) unsafe.getObjectVolatile(this, CUR_OFFSET);
        long state = unsafe.getLongVolatile(queueSegment, QueueSegment.STATE_OFFSET);
        // tail index minus head index, both packed into one 30-bit-per-field state word
        return (((int) ((state & 0xfffffffc0000000L) >> 30)) - ((int) (0x3fffffffL & state))) & 0x3fffffff;
    }

    public final Object removeFirst() {
        while (true) {
            Unsafe unsafe = UnsafeHolder.unsafe;
            QueueSegment queueSegment = (QueueSegment) unsafe.getObjectVolatile(this, CUR_OFFSET);
            Object item = queueSegment.removeFirst();
            // FROZEN means this segment yields nothing more; any other value, including what the
            // segment returns when it has nothing, goes straight back to the caller.
            if (item != QueueSegment.FROZEN) {
                return item;
            }
            QueueSegment next = queueSegment.next();
            do {
            } while (!UnsafeHolder.unsafe.compareAndSwapObject(this, CUR_OFFSET, queueSegment, next) && UnsafeHolder.unsafe.getObjectVolatile(this, CUR_OFFSET) == queueSegment);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
