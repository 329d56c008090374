/*
 * Bridges a LayoutFlowProducer to a collector across two dispatchers. collect starts the producer
 * on the dispatcher found in the job's context combined with this flow's context. It then hands
 * every produced value back to the job's own dispatcher before the collector sees it. The job's
 * active state is checked at start, at production and again at delivery, so a cancelled job stops
 * receiving values without the producer being told.
 */
package unnamed;

/**
 * The values of source. Each value is forwarded as it arrives, so the collector's dispatcher queue
 * is the buffer; capacity is stored but not enforced.
 */
public final class BufferedFlow {
    public final LayoutFlowProducer source;
    public final ContextChain context;
    public final int capacity;

    public BufferedFlow(LayoutFlowProducer source, ContextChain context, int capacity) {
        this.source = source;
        this.context = context;
        this.capacity = capacity;
    }

    /**
     * Starts source on the dispatcher of the job's context plus this flow's context. Each value
     * reaches collector on the job's dispatcher; values are dropped once the job is inactive.
     */
    public final void collect(ValueConsumer collector, CoroutineBase job) {
        ContextChain jobContext = job.context;
        CoroutineDispatcher jobDispatcher = (CoroutineDispatcher) jobContext.getContextElement(DisplayRectProvider.interceptorKey);
        ValueConsumer sink = value -> {
            if (job.isActive()) {
                jobDispatcher.dispatch(jobContext, () -> {
                    // Checked again because the job may be cancelled between the dispatch and the
                    // run of the queued block.
                    if (job.isActive()) {
                        collector.accept(value);
                    }
                });
            }
        };
        // This flow's context is added last, so its dispatcher, if it has one, replaces the job's
        // dispatcher for the producer only.
        ContextChain producerContext = jobContext.plus(context);
        CoroutineDispatcher dispatcher = (CoroutineDispatcher) producerContext.getContextElement(DisplayRectProvider.interceptorKey);
        dispatcher.dispatch(producerContext, () -> {
            if (job.isActive()) {
                source.produce(sink, job);
            }
        });
    }
}
