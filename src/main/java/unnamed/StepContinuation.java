/*
 * When resumed, records the result in value, sets bit 31 of the int flags, and calls its owner's
 * produce again with itself.
 */
package unnamed;

public final class StepContinuation extends ContinuationBase {
    public int flags;
    public Object value;
    public Frame frame;
    public final ChannelFlow owner;

    public StepContinuation(ChannelFlow owner, ContinuationBase continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object resume(Object result) {
        value = result;
        flags |= 1L << 31;
        return owner.produce(null, this);
    }
}
