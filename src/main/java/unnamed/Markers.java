/*
 * Holds one shared Symbol constant for use as a sentinel value.
 */
package unnamed;

public final class Markers {
    public static final Object claimed = new Symbol("REUSABLE_CLAIMED", (byte) 3);
}
