/*
 * Multi-role object whose behaviour is picked by a mode byte fixed at construction: it computes
 * window bounds and density for activities, serves as a context key, and logs profile-installer
 * results. createForMainActivity unwraps the given context and either delegates to
 * createForActivity, which takes its bounds from RectSource.get(), or measures the whole real
 * display. getDisplayBounds has three strategies: mode 1 measures the display's rect size, mode 2
 * reads hidden window-configuration bounds by reflection and widens them over the navigation bar
 * and cutout, and every other mode reads the configuration bounds directly, falling back to the
 * mode 2 instance. Expected reflection failures are logged under RectSource.TAG, and anything else
 * is rethrown unchanged.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.sydero.synco.MainActivity;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DisplayRectProvider
implements DisplayHelper,
ContextKey,
DensityProvider,
WindowMetricsCalculator,
ResultCallback {
    /**
     * Shared instances that differ only in mode; jobKey is the key ResumableTask passes to
     * getContextElement to find the job, and modeTwo is the fallback strategy of the default
     * bounds branch.
     */
    public static final DisplayRectProvider modeZero = new DisplayRectProvider((byte) 0);
    public static final DisplayRectProvider modeOne = new DisplayRectProvider((byte) 1);
    public static final DisplayRectProvider modeTwo = new DisplayRectProvider((byte) 2);
    public static final DisplayRectProvider modeThree = new DisplayRectProvider((byte) 3);
    public static final DisplayRectProvider interceptorKey = new DisplayRectProvider((byte) 4);
    public static final DisplayRectProvider modeFive = new DisplayRectProvider((byte) 5);
    public static final DisplayRectProvider modeSix = new DisplayRectProvider((byte) 6);
    public static final DisplayRectProvider modeSeven = new DisplayRectProvider((byte) 7);
    public static final DisplayRectProvider jobKey = new DisplayRectProvider((byte) 8);
    public static final DisplayRectProvider modeNine = new DisplayRectProvider((byte) 9);
    public static final DisplayRectProvider modeTen = new DisplayRectProvider((byte) 10);
    public static final DisplayRectProvider modeEleven = new DisplayRectProvider((byte) 11);
    /**
     * Selects the branch in getDisplayBounds, onDiagnostic and onResult; the shared instances use
     * 0 through 11.
     */
    public final byte mode;

    public DisplayRectProvider(byte mode) {
        this.mode = mode;
    }

    private final void placeholderVoid() {
    }

    private final void placeholderResult(int code, Serializable data) {
    }

    @Override
    public final WindowState createForActivity(Activity activity, DensityProvider densityProvider) {
        // Bounds come from whichever provider RectSource.get() returns, not from this instance's
        // mode; density comes from the caller's provider.
        Rect rect = RectSource.get().getDisplayBounds(activity);
        RectCompat bounds = new RectCompat(rect);
        float density = densityProvider.getDensity(activity);
        return new WindowState(bounds, density);
    }

    @Override
    public final WindowState createForMainActivity(MainActivity activity, DensityProvider densityProvider) {
        // Unwrap the context until an Activity or InputMethodService is found.
        Context context = activity;
        // Walks down getBaseContext links, stopping at the first Activity or InputMethodService or
        // when a base context is null; reaching something that is not a ContextWrapper resets the
        // search to the original argument.
        while (true) {
            if (!(context instanceof ContextWrapper)) {
                context = activity;
                break;
            }
            if (context instanceof Activity || context instanceof InputMethodService) {
                break;
            }
            ContextWrapper wrapper = (ContextWrapper) context;
            if (wrapper.getBaseContext() == null) {
                break;
            }
            context = wrapper.getBaseContext();
        }
        if (context instanceof Activity) {
            return this.createForActivity((Activity) context, densityProvider);
        }
        // Only an input method service or application context may take the fallback path; any
        // other context is rejected with IllegalArgumentException.
        if (!(context instanceof InputMethodService) && !(context instanceof Application)) {
            throw new IllegalArgumentException("Must provide a UiContext or Application Context");
        }
        Object windowManager = activity.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = ((WindowManager) windowManager).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        // The fallback covers the whole real display from the origin, ignoring system bars: a real
        // size of 1080 by 2400 gives Rect(0, 0, 1080, 2400).
        Rect rect = new Rect(0, 0, point.x, point.y);
        return new WindowState(rect, densityProvider.getDensity(activity));
    }

    @Override
    public final Rect getDisplayBounds(Activity activity) {
        try {
            // Shared by the cases: the bar height stays 0 when the platform dimension is missing,
            // and cutout stays null unless mode 2 reads one.
            int navigationBarHeight = 0;
            DisplayCutout cutout = null;
            switch (this.mode) {
                case 1: {
                    Rect rect = new Rect();
                    Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
                    // getRectSize gives the app area, which may leave out the navigation bar.
                    defaultDisplay.getRectSize(rect);
                    if (!activity.isInMultiWindowMode()) {
                        Point point = new Point();
                        defaultDisplay.getRealSize(point);
                        Resources resources = activity.getResources();
                        // An identifier of 0 means the dimension does not exist, so the height
                        // stays 0 and the edges keep their measured values.
                        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                        if (identifier > 0) {
                            navigationBarHeight = resources.getDimensionPixelSize(identifier);
                        }
                        // The bar is counted at the bottom when adding its height reaches the real
                        // height, for example 2274 plus 126 equals 2400; otherwise at the right
                        // when adding it reaches the real width.
                        int bottom = rect.bottom + navigationBarHeight;
                        if (bottom == point.y) {
                            rect.bottom = bottom;
                        } else {
                            int right = rect.right + navigationBarHeight;
                            if (right == point.x) {
                                rect.right = right;
                            }
                        }
                    }
                    return rect;
                }
                case 2: {
                    Rect rect = new Rect();
                    Configuration configuration = activity.getResources().getConfiguration();
                    try {
                        // Reads the hidden windowConfiguration field of Configuration, then calls
                        // its getBounds in multi-window mode and its getAppBounds otherwise.
                        Field windowConfigurationField = Configuration.class.getDeclaredField("windowConfiguration");
                        windowConfigurationField.setAccessible(true);
                        Object windowConfiguration = windowConfigurationField.get(configuration);
                        if (activity.isInMultiWindowMode()) {
                            Object bounds = windowConfiguration.getClass()
                                    .getDeclaredMethod("getBounds", (Class<?>[]) null)
                                    .invoke(windowConfiguration, (Object[]) null);
                            rect.set((Rect) bounds);
                        } else {
                            Object bounds = windowConfiguration.getClass()
                                    .getDeclaredMethod("getAppBounds", (Class<?>[]) null)
                                    .invoke(windowConfiguration, (Object[]) null);
                            rect.set((Rect) bounds);
                        }
                    } catch (Exception e) {
                        // Only the four reflection failure types are logged and answered with the
                        // display's rect size; any other exception is rethrown.
                        if (!(e instanceof NoSuchFieldException) && !(e instanceof NoSuchMethodException)
                                && !(e instanceof IllegalAccessException)
                                && !(e instanceof InvocationTargetException)) {
                            throw e;
                        }
                        Log.w(RectSource.TAG, e);
                        activity.getWindowManager().getDefaultDisplay().getRectSize(rect);
                    }
                    Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
                    Point point = new Point();
                    defaultDisplay.getRealSize(point);
                    if (!activity.isInMultiWindowMode()) {
                        Resources resources = activity.getResources();
                        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                        int dimensionPixelSize;
                        if (identifier > 0) {
                            dimensionPixelSize = resources.getDimensionPixelSize(identifier);
                        } else {
                            dimensionPixelSize = 0;
                        }
                        // Same bottom-then-right widening as mode 1, with one more case: a left
                        // edge equal to the bar height moves to 0, as when left is 126 with a
                        // 126-pixel bar.
                        int bottom = rect.bottom + dimensionPixelSize;
                        if (bottom == point.y) {
                            rect.bottom = bottom;
                        } else {
                            int right = rect.right + dimensionPixelSize;
                            if (right == point.x) {
                                rect.right = right;
                            } else if (rect.left == dimensionPixelSize) {
                                rect.left = 0;
                            }
                        }
                    }
                    // The cutout correction runs only if the rect is still smaller than the real
                    // display in either dimension and the activity is not in multi-window mode.
                    if ((rect.width() < point.x || rect.height() < point.y) && !activity.isInMultiWindowMode()) {
                        // Read the display cutout through the hidden DisplayInfo.
                        try {
                            // Creates an empty DisplayInfo through its no-argument constructor,
                            // fills it by calling the display's hidden getDisplayInfo, then reads
                            // its displayCutout field.
                            Object[] arguments = new Object[1];
                            Class<?>[] parameterTypes = new Class[1];
                            Constructor<?> constructor = Class.forName("android.view.DisplayInfo")
                                    .getConstructor((Class<?>[]) null);
                            constructor.setAccessible(true);
                            Object displayInfo = constructor.newInstance((Object[]) null);
                            Class<?> displayClass = defaultDisplay.getClass();
                            parameterTypes[0] = displayInfo.getClass();
                            arguments[0] = displayInfo;
                            Method getDisplayInfo = displayClass.getDeclaredMethod("getDisplayInfo", parameterTypes);
                            getDisplayInfo.setAccessible(true);
                            getDisplayInfo.invoke(defaultDisplay, arguments);
                            Field cutoutField = displayInfo.getClass().getDeclaredField("displayCutout");
                            cutoutField.setAccessible(true);
                            Object cutoutValue = cutoutField.get(displayInfo);
                            // Any other value, null included, leaves cutout null and skips the
                            // adjustment below.
                            if (cutoutValue instanceof DisplayCutout) {
                                cutout = (DisplayCutout) cutoutValue;
                            }
                        } catch (Exception e) {
                            // Six reflection failure types are logged and leave cutout null; any
                            // other exception is rethrown.
                            if (!(e instanceof ClassNotFoundException) && !(e instanceof NoSuchMethodException)
                                    && !(e instanceof NoSuchFieldException)
                                    && !(e instanceof IllegalAccessException)
                                    && !(e instanceof InvocationTargetException)
                                    && !(e instanceof InstantiationException)) {
                                throw e;
                            }
                            Log.w(RectSource.TAG, e);
                        }
                        // Each edge whose gap to the display border equals the matching safe inset
                        // is pushed to that border: with real width 1080, right 1000 and a right
                        // inset of 80, right becomes 1080; a top of 90 with a top inset of 90
                        // becomes 0.
                        if (cutout != null) {
                            if (rect.left == cutout.getSafeInsetLeft()) {
                                rect.left = 0;
                            }
                            if (point.x - rect.right == cutout.getSafeInsetRight()) {
                                int right = rect.right;
                                rect.right = cutout.getSafeInsetRight() + right;
                            }
                            if (rect.top == cutout.getSafeInsetTop()) {
                                rect.top = 0;
                            }
                            if (point.y - rect.bottom == cutout.getSafeInsetBottom()) {
                                int bottom = rect.bottom;
                                rect.bottom = cutout.getSafeInsetBottom() + bottom;
                            }
                        }
                    }
                    return rect;
                }
                default: {
                    // Reached for every mode but 1 and 2: the configuration's getBounds result is
                    // copied into a new Rect, so the caller gets its own instance.
                    Configuration configuration = activity.getResources().getConfiguration();
                    Rect rect;
                    try {
                        Field windowConfigurationField = Configuration.class.getDeclaredField("windowConfiguration");
                        windowConfigurationField.setAccessible(true);
                        Object windowConfiguration = windowConfigurationField.get(configuration);
                        Object bounds = windowConfiguration.getClass()
                                .getDeclaredMethod("getBounds", (Class<?>[]) null)
                                .invoke(windowConfiguration, (Object[]) null);
                        Rect boundsRect = (Rect) bounds;
                        rect = new Rect(boundsRect);
                    } catch (Exception e) {
                        if (!(e instanceof NoSuchFieldException) && !(e instanceof NoSuchMethodException)
                                && !(e instanceof IllegalAccessException)
                                && !(e instanceof InvocationTargetException)) {
                            throw e;
                        }
                        Log.w(RectSource.TAG, e);
                        // Reflection failures fall back to the full mode 2 calculation, navigation
                        // bar and cutout widening included.
                        rect = modeTwo.getDisplayBounds(activity);
                    }
                    return rect;
                }
            }
        } catch (Throwable thrown) {
            // Every Throwable, unchecked ones included, leaves unchanged; sneakyThrow itself
            // throws, so this throw only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public float getDensity(Context context) {
        // Returns the display scale factor; at 3.0 one density-independent pixel spans three
        // pixels.
        return context.getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onDiagnostic() {
        // Logs a fixed debug message under the ProfileInstaller tag for every mode except 12.
        switch (this.mode) {
            case 12:
                break;
            default: {
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
            }
        }
    }

    @Override
    public final void onResult(int code, Serializable data) {
        switch (this.mode) {
            case 12:
                break;
            default: {
                String message;
                // Codes without a name, such as 0 or 9, map to an empty message that is still
                // logged.
                switch (code) {
                    case 1:
                        message = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        message = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        message = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        message = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        message = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        message = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                    default:
                        message = "";
                        break;
                }
                // Codes 6, 7 and 8 log at error level with data cast to Throwable, so for them
                // data must be a Throwable or null; all other codes log at debug level and ignore
                // data.
                if (code != 6 && code != 7 && code != 8) {
                    Log.d("ProfileInstaller", message);
                    break;
                }
                Log.e("ProfileInstaller", message, (Throwable) data);
                break;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased and checks nothing; the declared
        // RuntimeException return lets callers write throw sneakyThrow(t), though nothing is ever
        // returned.
        throw (T) thrown;
    }
}
