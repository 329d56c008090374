/*
 * Thin static wrappers: combine delegates to plus, and same to the left operand's equals.
 */
package unnamed;

public final class ContextOps {
    public static ContextChain combine(ContextChain a, ContextChain b) {
        return a.plus(b);
    }

    public static boolean same(ContextChain a, ContextChain b) {
        return a.equals(b);
    }
}
