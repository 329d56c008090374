/*
 * Both defaults refer to the same DisplayRectProvider mode-zero instance.
 */
package unnamed;

/**
 * Default metrics calculator and density provider.
 */
public abstract class MetricsDefaults {
    public static final WindowMetricsCalculator defaultCalculator = DisplayRectProvider.modeZero;
    public static final DensityProvider defaultDensity = DisplayRectProvider.modeZero;
}
