/*
 * Abstract base whose subclasses report the Thread they own through getThread.
 */
package unnamed;

public abstract class ThreadOwner {
    public abstract Thread getThread();
}
