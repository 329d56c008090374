/*
 * Mutable holder with a single handle field, null until something assigns it.
 */
package unnamed;

public final class CancelState {
    public Object handle;
}
