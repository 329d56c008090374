/*
 * Adds list-style operations over CompactMap's parallel keys and values. Element lookups scan
 * values linearly and use the first match.
 */
package unnamed;

/**
 * Index-addressed map whose values are its elements.
 */
public final class ArrayMap extends CompactMap {
    public final void clear() {
        keys.clear();
        values.clear();
        size = 0;
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    public final int indexOf(Object key) {
        return keys.indexOf(key);
    }

    public final Object elementAt(int index) {
        return valueAt(index);
    }

    public final int indexOfElement(Object element) {
        return values.indexOf(element);
    }

    public final boolean containsElement(Object element) {
        return indexOfElement(element) >= 0;
    }

    /**
     * Removes only the first matching element, so later duplicates stay in place.
     */
    public final void removeElement(Object element) {
        int index = indexOfElement(element);
        if (index >= 0) removeAt(index);
    }
}
