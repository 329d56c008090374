/*
 * Stateless singleton reached through INSTANCE.
 */
package unnamed;

public final class FallbackDelay {
    public static final FallbackDelay INSTANCE = new FallbackDelay();
}
