/*
 * Empty final class with no fields or behavior; it only serves as a type.
 */
package unnamed;

public final class Frame {
}
