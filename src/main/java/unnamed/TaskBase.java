/*
 * Runnable base holding a submit time and a blocking flag, both fixed at construction.
 */
package unnamed;

public abstract class TaskBase implements Runnable {
    public final long submitTime;
    public final boolean isBlocking;

    public TaskBase(long submitTime, boolean isBlocking) {
        this.submitTime = submitTime;
        this.isBlocking = isBlocking;
    }
}
