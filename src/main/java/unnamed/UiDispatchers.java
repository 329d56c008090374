/*
 * Holds one shared UiDispatcher, MAIN, built when the class loads.
 */
package unnamed;

public final class UiDispatchers {
    public static final UiDispatcher MAIN = new UiDispatcher();
}
