/*
 * Abstract producer step that subclasses implement, given a scope and a continuation.
 */
package unnamed;

public abstract class ChannelFlow {
    public abstract Object produce(Object scope, ContinuationBase continuation);
}
