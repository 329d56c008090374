/*
 * Iterates an ArrayMap by position, reading the live size at each step so that removals shift the
 * walk correctly.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks an ArrayMap's elements (mode 0) or keys (mode 1) by index; remove() writes through.
 */
public final class IndexIterator implements Iterator {
    public final ArrayMap map;
    public final byte mode;
    /**
     * Index of the next item to return; it equals the items returned so far minus those removed.
     */
    public int index;
    public boolean canRemove;

    public IndexIterator(ArrayMap map, byte mode) {
        this.map = map;
        this.mode = mode;
    }

    @Override
    public final boolean hasNext() {
        return index < map.size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        Object next = mode == 0 ? map.elementAt(index) : map.keyAt(index);
        index++;
        canRemove = true;
        return next;
    }

    @Override
    public final void remove() {
        if (!canRemove) throw new IllegalStateException();
        // Steps back first, so the element that shifts into the removed slot is the one returned
        // next.
        map.removeAt(--index);
        // Cleared so that a second remove() without a next() in between throws.
        canRemove = false;
    }
}
