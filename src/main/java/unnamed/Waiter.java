/*
 * Plain class with one shared CLEARED instance created when the class loads.
 */
package unnamed;

public class Waiter {
    public static final Waiter CLEARED = new Waiter();
}
