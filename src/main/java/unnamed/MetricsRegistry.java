/*
 * Static holder whose only method is an empty preparation hook.
 */
package unnamed;

public abstract class MetricsRegistry {
    /**
     * Does nothing.
     */
    public static void prepare() {
    }
}
