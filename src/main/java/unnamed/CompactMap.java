/*
 * Map stored as two ArrayLists whose entries line up by index, with a size counter kept by hand.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Map kept as parallel key and value lists, addressed by index.
 */
public class CompactMap {
    public final ArrayList keys = new ArrayList();
    public final ArrayList values = new ArrayList();
    public int size;

    public final Object keyAt(int index) {
        return keys.get(index);
    }

    public final Object valueAt(int index) {
        return values.get(index);
    }

    public final void removeAt(int index) {
        keys.remove(index);
        values.remove(index);
        // removeAt relies on keys, values and size staying in step, so code that adds an entry
        // must append to both lists at the same index and raise size.
        size--;
    }

    /**
     * Returns the value that was replaced.
     */
    public final Object setValueAt(int index, Object value) {
        return values.set(index, value);
    }
}
