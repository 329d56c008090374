/*
 * Immutable empty list singleton: size is always 0, every get throws, and AbstractList makes add
 * and set throw UnsupportedOperationException. RandomAccess tells list algorithms that indexed
 * access is cheap.
 */
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * The empty feature list of a window without folds or hinges.
 */
public final class EmptyFeatures extends AbstractList implements RandomAccess {
    public static final EmptyFeatures INSTANCE = new EmptyFeatures();

    @Override
    public final Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + '.');
    }

    @Override
    public final int size() {
        return 0;
    }
}
