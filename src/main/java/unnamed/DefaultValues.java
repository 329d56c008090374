/*
 * Stateless singleton; its one INSTANCE is created at class load.
 */
package unnamed;

/**
 * The single instance shared through {@link Defaults}.
 */
public final class DefaultValues {
    public static final DefaultValues INSTANCE = new DefaultValues();
}
