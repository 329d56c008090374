/*
 * Walks a CompactMap by position and returns itself from next, acting as the current Map.Entry
 * instead of allocating one per element. index is the current position and endIndex the last, and
 * entryValid is true only between a next call and a remove. Entry methods read the map at index,
 * so an entry reflects only the current position and cannot be kept once the iterator moves on.
 * Without a valid entry, they call ThrowHelper.throwIllegalState.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class MapEntryIterator implements Iterator, Map.Entry {
    public final CompactMap map;
    public boolean entryValid;
    public int index;
    public int endIndex;

    public MapEntryIterator(CompactMap map) {
        this.map = map;
        // endIndex starts at size - 1, so an empty map gives -1 and hasNext is false at once.
        this.endIndex = map.size - 1;
        this.index = -1;
    }

    @Override
    public final boolean equals(Object other) {
        if (this.entryValid) {
            if (other instanceof Map.Entry) {
                Map.Entry entry = (Map.Entry)other;
                Object key = entry.getKey();
                CompactMap map = this.map;
                // Matches only when both key and value equal the other entry's, each compared
                // through InviteUi.equalsNullable.
                if (InviteUi.equalsNullable(key, map.keyAt(this.index)) && InviteUi.equalsNullable(entry.getValue(), map.valueAt(this.index))) {
                    return true;
                }
            }

            return false;
        } else {
            ThrowHelper.throwIllegalState("This container does not support retaining Map.Entry objects");
            return false;
        }
    }

    @Override
    public final Object getKey() {
        if (this.entryValid) {
            return this.map.keyAt(this.index);
        } else {
            ThrowHelper.throwIllegalState("This container does not support retaining Map.Entry objects");
            return null;
        }
    }

    @Override
    public final Object getValue() {
        if (this.entryValid) {
            return this.map.valueAt(this.index);
        } else {
            ThrowHelper.throwIllegalState("This container does not support retaining Map.Entry objects");
            return null;
        }
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.endIndex;
    }

    @Override
    public final int hashCode() {
        if (this.entryValid) {
            Object key = this.map.keyAt(this.index);
            int valueHash = 0;
            int keyHash;
            if (key != null) {
                keyHash = key.hashCode();
            } else {
                keyHash = 0;
            }

            Object value = this.map.valueAt(this.index);
            if (value != null) {
                valueHash = value.hashCode();
            }

            // Key hash XOR value hash, with null counted as 0, follows the Map.Entry hash rule, so
            // equal entries hash alike.
            return keyHash ^ valueHash;
        } else {
            ThrowHelper.throwIllegalState("This container does not support retaining Map.Entry objects");
            return 0;
        }
    }

    @Override
    public final Object next() {
        if (this.hasNext()) {
            ++this.index;
            this.entryValid = true;
            return this;
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public final void remove() {
        if (this.entryValid) {
            // Stepping index and endIndex back by one makes the next call to next revisit this
            // position, and clearing entryValid blocks a second remove until next is called.
            this.map.removeAt(this.index);
            --this.index;
            --this.endIndex;
            this.entryValid = false;
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public final Object setValue(Object value) {
        if (this.entryValid) {
            return this.map.setValueAt(this.index, value);
        } else {
            ThrowHelper.throwIllegalState("This container does not support retaining Map.Entry objects");
            return null;
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // toString goes through getKey and getValue, so it has the same valid-entry requirement.
        builder.append(this.getKey());
        builder.append('=');
        builder.append(this.getValue());
        return builder.toString();
    }
}
