/*
 * Presents the elements of an ArrayMap as a Set that can be read and removed from but not added
 * to. Every query and removal goes straight to the backing map, so changes show through in both
 * directions, while add and addAll always throw. Iteration, toArray and hashCode walk the map by
 * index through elementAt, from 0 to size-1.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class ArraySetView implements Set {

    public final ArrayMap backing;

    public ArraySetView(ArrayMap map) { 
        backing = map; 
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
        backing.clear(); 
    }

    @Override 
    public final boolean contains(Object element) { 
        return backing.containsElement(element); 
    }

    @Override 
    public final boolean containsAll(Collection elements) {
        var iterator = elements.iterator();
        while (iterator.hasNext())
            if (!backing.containsElement(iterator.next())) 
                return false;
        return true;
    }

    @Override 
    @SuppressWarnings("unchecked")
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Follows the Set contract: the sets are equal when their sizes match and every element of
        // the other set is found here. A NullPointerException or ClassCastException raised while
        // probing counts as not equal.
        if (!(other instanceof Set)) return false;
        
        var set = (Set<Object>) other; 
        try {
            return backing.size == set.size() && containsAll(set);
        } 
        catch (NullPointerException | ClassCastException ignored) {}
        return false;
    }

    @Override 
    public final int hashCode() {
        var hash = 0;
        var size = backing.size;
        
        // Sums element hashes from the last index down, with null adding 0, so the result matches
        // any Set holding the same elements; for example, hashes 3 and 5 give 8.
        while (--size >= 0) {
            var element = backing.elementAt(size);
            hash += element == null ? 0 : element.hashCode();
        }
        return hash;
    }

    @Override 
    public final boolean isEmpty() { 
        return backing.isEmpty(); 
    }

    @Override 
    public final Iterator iterator() { 
        return new IndexIterator(backing, (byte) 0); 
    }

    @Override 
    public final boolean remove(Object element) {
        var index = backing.indexOfElement(element);
        if (index < 0) 
            return false;
        
        backing.removeAt(index);
        return true;
    }

    @Override 
    public final boolean removeAll(Collection elements) {
        var oldCount = backing.size;
        var iterator = elements.iterator();
        
        while (iterator.hasNext()) {
            backing.removeElement(iterator.next());
        }
        // Reports a change only if the size dropped, so passing only elements absent from the map
        // leaves the result false.
        return oldCount != backing.size;
    }

    @Override 
    public final boolean retainAll(Collection elements) {
        var oldCount = backing.size;
        // Walks backwards so that removeAt, which shifts later entries, never skips an unvisited
        // index; for example, with size 3, removing index 2 leaves indexes 0 and 1 in place.
        for (int i = oldCount - 1; i >= 0; i--) {
            if (!elements.contains(backing.elementAt(i))) 
                backing.removeAt(i);
        }
        return oldCount != backing.size;
    }

    @Override 
    public final int size() { 
        return backing.size; 
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object[] toArray(Object[] a) {
        var size = backing.size;
        // Reuses the caller's array when it fits; otherwise it allocates a new array of the same
        // component type.
        var arr = a.length < size 
            ? (Object[]) Array.newInstance(a.getClass().getComponentType(), size) 
            : a;
        
        for (int i = 0; i < size; ++i) {
            arr[i] = backing.elementAt(i);
        }
        
        // When the array is longer than the set, the slot right after the last element is set to
        // null; for example, a length-5 array holding 3 elements gets index 3 cleared.
        if (arr.length > size) 
            arr[size] = null;
            
        return arr;
    }

    @Override 
    public final Object[] toArray() { 
        var size = backing.size;
        var result = new Object[size];
        for (int i = 0; i < size; ++i) {
            result[i] = backing.elementAt(i);
        }
        return result;
    }
}
