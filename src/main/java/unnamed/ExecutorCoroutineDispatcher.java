/*
 * A dispatcher whose close releases what backs it.
 */
package unnamed;

public abstract class ExecutorCoroutineDispatcher extends CoroutineDispatcher {
    public abstract void close();
}
