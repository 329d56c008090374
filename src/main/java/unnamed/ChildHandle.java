/*
 * A disposable handle that is also told, with the cause, when a child is cancelled.
 */
package unnamed;

public interface ChildHandle extends DisposableHandle {
    boolean childCancelled(Throwable cause);
}
