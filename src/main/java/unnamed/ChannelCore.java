/*
 * Base channel state: a volatile counter whose field offset is resolved once through UnsafeHolder.
 * The two queries return fixed defaults here.
 */
package unnamed;

public class ChannelCore {
    public static final long completedExpandBuffersOffset = UnsafeHolder.offset(ChannelCore.class, "completedExpandBuffers");
    private volatile long completedExpandBuffers;

    public boolean isRendezvousOrUnlimited() {
        return false;
    }

    public long getBufferEnd() {
        return 0;
    }
}
