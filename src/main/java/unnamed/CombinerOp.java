/*
 * Acts as a fold step chosen by the kind byte: each apply call combines an accumulator with one
 * item and returns the new accumulator. Kind 0 builds a text list, kind 1 merges a context element
 * into a chain, kinds 2 and 3 delegate to plus, and kind 6 yields null. Kinds 4, 5 and any other
 * value return the accumulator unchanged. The casts require the types each kind expects; other
 * types throw ClassCastException.
 */
package unnamed;

public final class CombinerOp implements FoldOperation {
    public final byte kind;

    public CombinerOp(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object first, Object second) {
        switch (this.kind) {
            case 0: {
                // Joins element descriptions with ", ".
                String accumulated = (String) first;
                ContextElement element = (ContextElement) second;
                // An empty accumulator yields just the element, so folding elements A and B from
                // "" gives "A" and then "A, B".
                return accumulated.length() == 0 ? element.toString() : new StringBuilder(accumulated).append(", ").append(element).toString();
            }
            case 1: {
                // Adds the element to the chain, keeping the interceptor outermost.
                ContextChain chain = (ContextChain) first;
                ContextElement element = (ContextElement) second;
                ContextChain result = element;
                // Any element with the same key is removed first, so the new element replaces it
                // rather than appearing twice; if nothing else remains, the element alone is
                // returned.
                ContextChain remaining = chain.minusKey(element.getKey());
                EmptyContext empty = EmptyContext.INSTANCE;
                if (remaining != empty) {
                    ContextKey key = DisplayRectProvider.interceptorKey;
                    ContextInterceptor interceptor = (ContextInterceptor) remaining.getContextElement(key);
                    if (interceptor == null) {
                        result = new CombinedContext(element, remaining);
                    } else {
                        // The interceptor is taken out of the rest and rewrapped at the head, so
                        // it is never left inside the inner part of the chain.
                        ContextChain rest = remaining.minusKey(key);
                        if (rest == empty) {
                            result = new CombinedContext(interceptor, result);
                        } else {
                            result = new CombinedContext(interceptor, new CombinedContext(element, rest));
                        }
                    }
                }
                return result;
            }
            case 2:
                return ((ContextChain) first).plus((ContextElement) second);
            case 3:
                return ((ContextChain) first).plus((ContextElement) second);
            case 4:
                return first;
            case 5:
                return first;
            case 6:
                return null;
            default:
                return first;
        }
    }
}
