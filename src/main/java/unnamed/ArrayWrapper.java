/*
 * Wraps the array without copying it, so size and iteration always follow its current contents.
 * The iterator comes from Arrays.asList, so calling remove on it throws.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Read-only collection view of an array.
 */
public final class ArrayWrapper extends AbstractCollection {
    public final Object[] values;
    public final boolean isVarargs;

    public ArrayWrapper(Object[] values, boolean isVarargs) {
        this.values = values;
        this.isVarargs = isVarargs;
    }

    @Override
    public final Iterator iterator() {
        return Arrays.asList(values).iterator();
    }

    @Override
    public final int size() {
        return values.length;
    }
}
