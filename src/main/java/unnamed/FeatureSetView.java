package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * Live view over backingMap, iterating its entries without copying.
 */
public final class FeatureSetView extends AbstractSet {
    public final BackingMap backingMap;

    public FeatureSetView(BackingMap backingMap) {
        super();
        this.backingMap = backingMap;
    }

    @Override
    public final Iterator iterator() {
        return new MapEntryIterator(this.backingMap);
    }

    @Override
    public final int size() {
        // Reads size on every call, so it follows changes to the map.
        return this.backingMap.size;
    }
}
