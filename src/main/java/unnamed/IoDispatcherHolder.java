/*
 * Executor form of the IO dispatcher. execute passes each command to dispatch with EmptyContext,
 * and close always throws.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class IoDispatcherHolder extends ExecutorCoroutineDispatcher implements Executor {
	public static final IoDispatcherHolder INSTANCE = new IoDispatcherHolder();
	/**
	 * The default parallelism is the larger of 64 and the processor count: 8 cores gives 64 and 96
	 * gives 96. The kotlinx.coroutines.io.parallelism property overrides it.
	 */
	public static final CoroutineDispatcher parallelDispatcher = BlockingIoDispatcher.INSTANCE.limitedParallelism(PropertyUtil.readIntProperty("kotlinx.coroutines.io.parallelism", (64 >= ProcessorInfo.processorCount) ? 64 : ProcessorInfo.processorCount,12));
    @Override public final void close() {throw new IllegalStateException("Cannot be invoked on Dispatchers.IO");}
    @Override public final void execute(Runnable command) {dispatch(EmptyContext.INSTANCE,command);}
    @Override public final String toString() {return "Dispatchers.IO";}
}
