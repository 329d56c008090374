package unnamed;

/**
 * The element stored under DisplayRectProvider.interceptorKey; CombinerOp keeps it outermost.
 */
public interface ContextInterceptor extends ContextElement {
}
