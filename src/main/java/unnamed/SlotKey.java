package unnamed;

/**
 * Default metrics calculator and density provider.
 */
public abstract class SlotKey {
    public static final SessionLauncher defaultCalculator = DisplayRectProvider.modeZero;
    public static final DensityProvider defaultDensity = DisplayRectProvider.modeZero;
}
