/*
 * Contract for getting a display density as a float from an Android Context.
 */
package unnamed;

import android.content.Context;

public interface DensityProvider {
    float getDensity(Context context);
}
