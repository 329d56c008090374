/*
 * Bridges window layout updates into a value sink for one activity: produce() subscribes a
 * listener and ties its removal to the job's cancellation.
 */
package unnamed;

import com.sydero.synco.MainActivity;

/**
 * Produces the window layout values of tracker's backend for activity.
 */
public final class LayoutFlowProducer {
    public final FlowHolder tracker;
    public final MainActivity activity;
    public final Object completion;
    public final byte mode;

    public LayoutFlowProducer(FlowHolder tracker, MainActivity activity, Object completion, byte mode) {
        this.tracker = tracker;
        this.activity = activity;
        this.completion = completion;
        this.mode = mode;
    }

    /**
     * Registers a listener that forwards every value to sink, and removes it when job is cancelled.
     */
    public final void produce(ValueConsumer sink, JobHandle job) {
        WindowLayoutListener listener = new WindowLayoutListener(sink, (byte) 1);
        ((LayoutCallbackHolder) tracker.holder).addLayoutListener(activity, null, listener);
        // Registered through invokeOnCancel, so if the job is already cancelled the removal runs
        // at once, right after registering.
        job.invokeOnCancel(() -> new DeferredCall(tracker, listener).value());
    }
}
