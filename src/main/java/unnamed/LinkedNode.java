/*
 * Abstract node with a fixed back link and a mutable forward link; subclasses decide whether it is
 * reclaimable.
 */
package unnamed;

public abstract class LinkedNode {
    public final LinkedNode prev;
    public Object next;

    public LinkedNode(LinkedNode prev) {
        this.prev = prev;
    }

    public final Object getNext() {
        return next;
    }

    public final void remove() {
    }

    public abstract boolean isReclaimable();
}
