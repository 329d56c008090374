/*
 * Exposes the given array as a fixed-size list without copying it, so reads follow later changes
 * to the array and out-of-range indices throw.
 */
package unnamed;

import java.util.AbstractList;

/**
 * Unmodifiable list over an enum's constants array.
 */
public final class ArrayEnumEntryList extends AbstractList implements EnumEntryList {
    public final Object[] entries;

    public ArrayEnumEntryList(Object[] entries) {
        this.entries = entries;
    }

    @Override
    public final Object get(int index) {
        return entries[index];
    }

    @Override
    public final int size() {
        return entries.length;
    }
}
