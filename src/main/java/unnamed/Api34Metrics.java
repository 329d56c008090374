/*
 * Supplies screen density read from a context's display metrics, and exposes it as a static
 * singleton next to the shared API 30 window calculator.
 */
package unnamed;

import android.content.Context;

/**
 * API 34 and up: the API 30 calculator, with density from the display metrics.
 */
public final class Api34Metrics implements DensityProvider {
    public static final WindowMetricsCalculator calculator = Api30Metrics.calculator;
    public static final DensityProvider density = new Api34Metrics();

    @Override
    public final float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
