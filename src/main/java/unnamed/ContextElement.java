/*
 * Lets a single element act as a whole context. Folding applies the operation once, lookups and
 * removal match only its own key by identity, and plus merges through ContextUtil.
 */
package unnamed;

/**
 * A context holding this one element, found and removed by its key.
 */
public interface ContextElement extends ContextChain {
    ContextKey getKey();

    @Override
    default Object fold(Object initial, FoldOperation operation) {
        return operation.apply(initial, this);
    }

    @Override
    default ContextElement getContextElement(ContextKey key) {
        return key == getKey() ? this : null;
    }

    @Override
    default ContextChain minusKey(ContextKey key) {
        // Removing its own key leaves the empty context rather than null.
        return key == getKey() ? EmptyContext.INSTANCE : this;
    }

    @Override
    default ContextChain plus(ContextChain context) {
        return ContextUtil.plus(this, context);
    }
}
