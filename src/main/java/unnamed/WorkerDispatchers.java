/*
 * Holds one shared WorkerDispatcher, DEFAULT, built when the class loads.
 */
package unnamed;

public final class WorkerDispatchers {
    public static final WorkerDispatcher DEFAULT = new WorkerDispatcher();
}
