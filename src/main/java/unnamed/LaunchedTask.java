/*
 * Concrete coroutine type that passes its parent context and active flag to CoroutineBase.
 */
package unnamed;

public final class LaunchedTask extends CoroutineBase {
    public LaunchedTask(ContextChain parentContext, boolean active) {
        super(parentContext, active);
    }
}
