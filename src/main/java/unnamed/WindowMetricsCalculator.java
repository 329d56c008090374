/*
 * Factory contract with two creators, each taking an activity and a DensityProvider and returning
 * a WindowState.
 */
package unnamed;

import android.app.Activity;

import com.sydero.synco.MainActivity;

/**
 * Builds a WindowState either for any Activity or specifically for MainActivity.
 */
public interface WindowMetricsCalculator {
    WindowState createForActivity(Activity activity, DensityProvider density);
    WindowState createForMainActivity(MainActivity activity, DensityProvider density);
}
