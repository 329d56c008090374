/*
 * Static context merging and identity formatting, shared by ContextElement.plus. In this base
 * class the instance CAS hooks return false and the setters do nothing.
 */
package unnamed;

/**
 * Context and identity helpers. The field-update methods are overridden by AtomicFieldUpdaters.
 */
public class ContextUtil {
    public static final ErrorPolicy policy = ErrorPolicy.QUIET;

    /**
     * Adds every element of context to self; a later element replaces one with the same key.
     */
    public static ContextChain plus(ContextChain self, ContextChain context) {
        // An empty context returns self without folding. Otherwise each element of context is
        // folded into self through CombinerOp, starting from self, so when both sides hold a
        // dispatcher, the one from context ends up in the result.
        return context == EmptyContext.INSTANCE ? self : (ContextChain) context.fold(self, new CombinerOp((byte) 1));
    }

    public static String identityHex(Object object) {
        // identityHashCode ignores any overridden hashCode, so the hex reflects the object
        // instance rather than its equals.
        return Integer.toHexString(System.identityHashCode(object));
    }

    public boolean casState(Queue queue, Waiter expectedValue) {
        return false;
    }

    public boolean casValue(Queue queue, Object expectedValue, Object newValue) {
        return false;
    }

    public boolean casHead(Queue queue, Node expectedValue, Node newValue) {
        return false;
    }

    public void setNext(Node node, Node next) {
    }

    public void setWaiter(Node node, Thread waiter) {
    }
}
