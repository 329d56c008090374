/*
 * Static helper that renders a list as text.
 */
package unnamed;

import java.util.List;

public abstract class ListJoiner {
    /**
     * Joins the elements with ", " between prefix and postfix; transform and mask are unused.
     */
    public static String joinToString(List list, String prefix, String postfix, Object transform, int mask) {
        StringBuilder builder = new StringBuilder(prefix);
        for (int i = 0; i < list.size(); i++) {
            // The separator goes before every element but the first. An empty list yields just
            // prefix then postfix, and [1, 2] with "[" and "]" gives "[1, 2]".
            if (i > 0) builder.append(", ");
            builder.append(list.get(i));
        }
        return builder.append(postfix).toString();
    }
}
