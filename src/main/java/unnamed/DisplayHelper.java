package unnamed;

import android.app.Activity;
import android.graphics.Rect;

/**
 * Measures an activity's display bounds.
 */
public interface DisplayHelper {
    Rect getDisplayBounds(Activity activity);
}
