/*
 * Shared constants for a segmented channel: a segment size, an iteration limit, and marker
 * symbols.
 */
package unnamed;

public final class ChannelConstants {
    public static final int SEGMENT_SIZE = 32;
    public static final int WAIT_ITERATIONS = 10000;
    /**
     * Each marker is a separate Symbol object created once at class load, so every user of the
     * class shares the same instance.
     */
    public static final Object INTERRUPTED_RCV = new Symbol("INTERRUPTED_RCV", (byte) 3);
    public static final Object INTERRUPTED_SEND = new Symbol("INTERRUPTED_SEND", (byte) 3);
    public static final Object RESUMING_BY_EB = new Symbol("RESUMING_BY_EB", (byte) 3);
    public static final Object RESUMING_BY_RCV = new Symbol("RESUMING_BY_RCV", (byte) 3);
    public static final Object DONE_RCV = new Symbol("DONE_RCV", (byte) 3);
    public static final Object BUFFERED = new Symbol("BUFFERED", (byte) 3);
    public static final Object CHANNEL_CLOSED = new Symbol("CHANNEL_CLOSED", (byte) 3);
    public static final Object RECEIVER = new Symbol("RECEIVER", (byte) 3);
    /**
     * EMPTY is a SegmentNode with id -1 and null links, shared as a single placeholder.
     */
    public static final SegmentNode EMPTY = new SegmentNode(-1, null, null, 0);
}
