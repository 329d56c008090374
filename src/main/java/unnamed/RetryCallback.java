/*
 * Runnable that fails a pending request with a no-network message.
 */
package unnamed;

/**
 * Gives up a request that waited in vain for the network; the callback clears the caller's busy
 * flag.
 */
public final class RetryCallback implements Runnable {
    public final JsonPopulator listener;
    public final byte mode;

    public RetryCallback(JsonPopulator listener, byte mode) {
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // A null JSON with a message is the error form that listeners receive.
        listener.populate(null, "网络未连接，请联网后重试。");
    }
}
