/*
 * Binds a BufferedFlow to a WindowLayoutListener so that a coroutine can run the collection as its
 * block.
 */
package unnamed;

/**
 * The body of the layout collector: collects flow into consumer.
 */
public final class CollectTask {
    public final BufferedFlow flow;
    public final WindowLayoutListener consumer;
    public final Object completion;

    public CollectTask(BufferedFlow flow, WindowLayoutListener consumer, Object completion) {
        this.flow = flow;
        this.consumer = consumer;
        this.completion = completion;
    }

    /**
     * Called by CoroutineBase.start with the job itself, and that job then gates every delivery in
     * BufferedFlow.collect.
     */
    public final void invoke(CoroutineBase job) {
        flow.collect(consumer, job);
    }
}
