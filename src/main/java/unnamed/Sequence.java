/*
 * Anything that can hand out a fresh iterator over its items.
 */
package unnamed;

import java.util.Iterator;

public interface Sequence {
    Iterator iterator();
}
