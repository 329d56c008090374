/*
 * Represents a context as a right-nested chain in which each node pairs one element with a rest
 * chain. Lookup, equality, removal, folding and hashing all walk that chain from this head toward
 * its tail. The equality walk casts the innermost rest to a single element, and minusKey preserves
 * that shape by returning a bare element instead of wrapping an empty tail. Removal rebuilds only
 * the nodes in front of the removed element and reuses the untouched remainder.
 */
package unnamed;

import java.io.Serializable;

public final class CombinedContext implements ContextChain, Serializable {
    public final ContextChain rest;
    public final ContextElement element;

    public CombinedContext(ContextElement element, ContextChain rest) {
        this.rest = rest;
        this.element = element;
    }

    @Override
    public final ContextElement getContextElement(ContextKey key) {
        ContextElement found;
        CombinedContext current = this;
        while(true) {
            found = current.element.getContextElement(key);
            if(found != null) {
                break;
            }

            ContextChain next = current.rest;
            if(!(next instanceof CombinedContext)) {
                found = next.getContextElement(key);
                break;
            }

            current = ((CombinedContext)next);
        }

        return found;
    }

    @Override
    public final boolean equals(Object other) {
        if(this != other) {
            if(other instanceof CombinedContext) {
                CombinedContext otherContext = (CombinedContext)other;

                // both chains must hold the same number of elements
                int otherSize = 2;
                CombinedContext cursor = otherContext;
                while(true) {
                    ContextChain next = cursor.rest;
                    cursor = next instanceof CombinedContext ? (CombinedContext)next : null;
                    if(cursor == null) {
                        break;
                    }
                    otherSize++;
                }

                int size = 2;
                cursor = this;
                while(true) {
                    ContextChain next = cursor.rest;
                    cursor = next instanceof CombinedContext ? (CombinedContext)next : null;
                    if(cursor == null) {
                        break;
                    }
                    size++;
                }

                if(otherSize != size) {
                    return false;
                }

                // every element of this chain must be found in the other one
                CombinedContext current = this;
                while(true) {
                    ContextElement currentElement = current.element;
                    if(!InviteUi.equalsNullable(otherContext.getContextElement(currentElement.getKey()), currentElement)) {
                        return false;
                    }

                    ContextChain next = current.rest;
                    if(!(next instanceof CombinedContext)) {
                        ContextElement last = (ContextElement)next;
                        return InviteUi.equalsNullable(otherContext.getContextElement(last.getKey()), last);
                    }

                    current = (CombinedContext)next;
                }
            }

            return false;
        }

        return true;
    }

    @Override
    public final ContextChain minusKey(ContextKey key) {
        ContextChain remaining;
        ContextElement current;
        // Throws NullPointerException for a null key before any walking.
        key.getClass();
        current = this.element;
        if(current.getContextElement(key) != null) {
            return this.rest;
        }

        remaining = this.rest.minusKey(key);
        if(remaining == this.rest) {
            return this;
        }

        return remaining == EmptyContext.INSTANCE ? current : new CombinedContext(current, remaining);
    }

    @Override
    public final Object fold(Object initial, FoldOperation operation) {
        // The tail is folded first and the head element is applied last, so elements reach the
        // operation from the innermost end toward this head.
        return operation.apply(this.rest.fold(initial, operation), this.element);
    }

    @Override
    public final int hashCode() {
        // Sums element hashes, so the result does not depend on order, matching the order-free
        // equality check.
        return this.rest.hashCode() + this.element.hashCode();
    }

    @Override
    public final ContextChain plus(ContextChain context) {
        return ContextUtil.plus(this, context);
    }

    @Override
    public final String toString() {
        return "[" + ((String)this.fold("", new CombinerOp((byte) 0))) + "]";
    }
}
