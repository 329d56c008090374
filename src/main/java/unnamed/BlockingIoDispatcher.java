/*
 * A singleton coroutine dispatcher that passes every block to the shared worker pool's event loop
 * with the flag set to true, and names itself Dispatchers.IO.
 */
package unnamed;

public final class BlockingIoDispatcher extends CoroutineDispatcher{
    public static final BlockingIoDispatcher INSTANCE = new BlockingIoDispatcher();
	@Override public final void dispatch(ContextChain chain, Runnable block) {SharedWorkerPool.dispatcher.eventLoop.dispatch(block,true);}
	@Override public final CoroutineDispatcher limitedParallelism(int parallelism) { InviteUi.checkParallelism(parallelism);
		// Requests at or above ParallelismLimits.maxParallelism get this dispatcher back
		// unchanged; smaller positive levels are handled by the superclass.
		return (parallelism>=ParallelismLimits.maxParallelism)?this:super.limitedParallelism(parallelism); } @Override public final String toString() {return "Dispatchers.IO";
	}
}
