/*
 * Exposes an ArrayMap's keys as a Collection backed by that map. Reads go through indexOf and
 * keyAt, and removals through removeAt or clear, so every change shows in the map at once. Adding
 * throws, because the view has no values to pair with new keys.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public final class KeySetView implements Collection {
    public final ArrayMap map;

    public KeySetView(ArrayMap map) {
        super();
        this.map = map;
    }

    @Override
    public final boolean add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object element) {
        return this.map.indexOf(element) >= 0;
    }

    @Override
    public final boolean containsAll(Collection elements) {
        Iterator iterator = elements.iterator();
        while(iterator.hasNext()) {
            if(!this.contains(iterator.next())) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new IndexIterator(this.map, (byte) 1);
    }

    @Override
    public final boolean remove(Object element) {
        ArrayMap map = this.map;
        int index = map.indexOf(element);
        if(index >= 0) {
            map.removeAt(index);
            return true;
        }

        return false;
    }

    @Override
    public final boolean removeAll(Collection elements) {
        ArrayMap map = this.map;
        // removeAt shifts later entries down one slot. Stepping index back makes the next
        // increment revisit the same slot, and size shrinks to match. Example: keys [a,b,c]
        // removing a at 0 leaves b at 0, index back to 0, size 2.
        int size = map.size;
        int index = 0;
        boolean changed = false;
        while(index < size) {
            if(elements.contains(map.keyAt(index))) {
                map.removeAt(index);
                --index;
                --size;
                changed = true;
            }

            ++index;
        }

        return changed;
    }

    @Override
    public final boolean retainAll(Collection elements) {
        ArrayMap map = this.map;
        // Same shifting walk as removeAll, but it removes keys the argument does not contain.
        int size = map.size;
        int index = 0;
        boolean changed = false;
        while(index < size) {
            if(!elements.contains(map.keyAt(index))) {
                map.removeAt(index);
                --index;
                --size;
                changed = true;
            }

            ++index;
        }

        return changed;
    }

    @Override
    public final int size() {
        return this.map.size;
    }

    @Override
    public final Object[] toArray(Object[] array) {
        int index = 0;
        ArrayMap map = this.map;
        int size = map.size;
        // A too-small array is replaced by a new one of the same runtime component type, so the
        // cast stays valid.
        if(array.length < size) {
            array = (Object[])Array.newInstance(array.getClass().getComponentType(), size);
        }

        while(index < size) {
            array[index] = map.keyAt(index);
            ++index;
        }

        // A larger array gets null just after the last key, marking where the keys end.
        if(array.length > size) {
            array[size] = null;
        }

        return array;
    }

    @Override
    public final Object[] toArray() {
        int index = 0;
        ArrayMap map = this.map;
        int size = map.size;
        Object[] result = new Object[size];
        while(index < size) {
            result[index] = map.keyAt(index);
            ++index;
        }

        return result;
    }

}
