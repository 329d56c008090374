/*
 * Task queue segment with a fixed capacity, a single-consumer flag and a long state field whose
 * offset is looked up for raw access.
 */
package unnamed;

public final class QueueSegment {
    public static final long STATE_OFFSET = UnsafeHolder.offset(QueueSegment.class, "state");
    public static final Object FROZEN = new Symbol("REMOVE_FROZEN", (byte) 3);
    /**
     * Volatile, so every thread reads its latest value.
     */
    private volatile long state;
    public final int capacity;
    public final boolean singleConsumer;

    public QueueSegment(int capacity, boolean singleConsumer) {
        this.capacity = capacity;
        this.singleConsumer = singleConsumer;
    }

    public final int addLast(Runnable element) {
        return 0;
    }

    public final QueueSegment next() {
        return null;
    }

    public final boolean close() {
        return false;
    }

    public final Object removeFirst() {
        return null;
    }
}
