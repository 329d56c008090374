package unnamed;

/**
 * The element stored under DisplayRectProvider.modeFour; CombinerOp keeps it outermost.
 */
public interface ContextInterceptor extends ContextElement {
}
