/*
 * Empty final class used only as a type.
 */
package unnamed;

public final class Queue {
}
