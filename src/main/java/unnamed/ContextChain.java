/*
 * Declares a chain of context elements that can be folded from an initial value, searched by
 * ContextKey, stripped of a key, or joined with another chain.
 */
package unnamed;

public interface ContextChain {
    public Object fold(Object initial, FoldOperation operation);

    public ContextElement getContextElement(ContextKey key);

    public ContextChain minusKey(ContextKey key);

    public ContextChain plus(ContextChain context);
}
