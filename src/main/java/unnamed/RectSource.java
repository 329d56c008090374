/*
 * Chooses one of three DisplayRectProvider modes by API level.
 */
package unnamed;

import android.os.Build;

/**
 * Picks the display bounds measurement for the running API level.
 */
public abstract class RectSource {
    public static final String TAG = RectSource.class.getSimpleName();

    public static DisplayHelper get() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Example: Android 10 or later gets mode zero, Android 9 gets mode two, anything older
        // gets mode one.
        if (sdkInt >= Build.VERSION_CODES.Q) return DisplayRectProvider.modeZero;
        return sdkInt == Build.VERSION_CODES.P ? DisplayRectProvider.modeTwo : DisplayRectProvider.modeOne;
    }
}
