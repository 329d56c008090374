/*
 * Builds a WindowState from the activity's current window bounds and the density that the given
 * DensityProvider reports. The main-activity variant delegates to the general one, and one shared
 * instance is exposed as calculator.
 */
package unnamed;

import android.app.Activity;

import com.sydero.synco.MainActivity;

/**
 * Window metrics from the current window bounds (API 30 and up).
 */
public final class Api30Metrics implements WindowMetricsCalculator {
    public static final WindowMetricsCalculator calculator = new Api30Metrics();

    @Override
    public final WindowState createForActivity(Activity activity, DensityProvider density) {
        return new WindowState(activity.getWindowManager().getCurrentWindowMetrics().getBounds(), density.getDensity(activity));
    }

    @Override
    public final WindowState createForMainActivity(MainActivity activity, DensityProvider density) {
        return createForActivity(activity, density);
    }
}
