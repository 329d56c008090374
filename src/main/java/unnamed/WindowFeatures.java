/*
 * Turns the window manager's display-feature report into WindowLayoutData holding only accepted
 * folding features. collectActivityFoldFeatures picks a metrics calculator and density provider by
 * SDK level, builds the activity's window state, and passes it with the layout info to
 * collectFoldFeatures. collectFoldFeatures keeps each feature that createFoldFeature accepts.
 * createFoldFeature maps type and state codes to FoldValue and keeps only bounds that form a band
 * across the window.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;

import androidx.window.extensions.layout.DisplayFeature;
import androidx.window.extensions.layout.FoldingFeature;
import androidx.window.extensions.layout.WindowLayoutInfo;

import com.sydero.synco.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class WindowFeatures {
    /**
     * SDK 34 and above use the Api34 calculator, SDK 30 to 33 the Api30 one, and both call
     * createForMainActivity. SDK 29 calls createForActivity, and anything lower throws.
     */
    public static WindowLayoutData collectActivityFoldFeatures(MainActivity activity, WindowLayoutInfo windowLayoutInfo) {
        WindowMetricsCalculator calculator = MetricsDefaults.defaultCalculator;
        WindowMetricsCalculator api30Calculator = Api30Metrics.calculator;
        WindowMetricsCalculator api34Calculator = Api34Metrics.calculator;
        int sdkInt = Build.VERSION.SDK_INT;
        DensityProvider densityHelper;
        // Only SDK 34 and above get the Api34 density provider; all lower levels use the default.
        if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            densityHelper = Api34Metrics.density;
        } else {
            densityHelper = MetricsDefaults.defaultDensity;
        }
        // the list built here is not used further
        Integer[] types = {1, 2, 4, 8, 16, 32, 64, 128};
        new ArrayList<>(new ArrayWrapper(types, true));
        if (sdkInt >= Build.VERSION_CODES.R) {
            if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                calculator = api34Calculator;
            } else if (sdkInt >= Build.VERSION_CODES.R) {
                calculator = api30Calculator;
            }
            return collectFoldFeatures(calculator.createForMainActivity(activity, densityHelper), windowLayoutInfo);
        }
        if (sdkInt < Build.VERSION_CODES.Q) {
            throw new UnsupportedOperationException("Display Features are only supported after Q. Display features for non-Activity contexts are not expected to be reported on devices running Q.");
        }
        // On SDK 29 neither check matches, so the default calculator from MetricsDefaults is used.
        if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            calculator = api34Calculator;
        } else if (sdkInt >= Build.VERSION_CODES.R) {
            calculator = api30Calculator;
        }
        return collectFoldFeatures(calculator.createForActivity(activity, densityHelper), windowLayoutInfo);
    }

    /**
     * Non-folding features and rejected folds are dropped; an empty report yields WindowLayoutData
     * with an empty list.
     */
    public static WindowLayoutData collectFoldFeatures(WindowState windowState, WindowLayoutInfo windowLayoutInfo) {
        List<DisplayFeature> displayFeatures = windowLayoutInfo.getDisplayFeatures();
        ArrayList features = new ArrayList();
        for (DisplayFeature displayFeature : displayFeatures) {
            FoldingFeatureInfo feature = displayFeature instanceof FoldingFeature ? createFoldFeature(windowState, (FoldingFeature) displayFeature) : null;
            if (feature != null) {
                features.add(feature);
            }
        }
        return new WindowLayoutData(features);
    }

    public static FoldingFeatureInfo createFoldFeature(WindowState windowState, FoldingFeature foldingFeature) {
        FoldValue featureType;
        // Type 1 maps to FOLD and type 2 to HINGE. State 1 maps to FLAT and state 2 to
        // HALF_OPENED. Any other code rejects the feature with null.
        int type = foldingFeature.getType();
        if (type != 1) {
            if (type != 2) {
                return null;
            }
            featureType = FoldValue.HINGE;
        } else {
            featureType = FoldValue.FOLD;
        }
        int state = foldingFeature.getState();
        FoldValue featureState;
        if (state != 1) {
            if (state != 2) {
                return null;
            }
            featureState = FoldValue.HALF_OPENED;
        } else {
            featureState = FoldValue.FLAT;
        }
        RectCompat featureBounds = new RectCompat(Objects.requireNonNull(foldingFeature.getBounds()));
        RectCompat windowBounds = windowState.bounds;
        // The window bounds are copied into a Rect to use its width and height.
        Rect window = new Rect(windowBounds.left, windowBounds.top, windowBounds.right, windowBounds.bottom);
        // the feature must span the window in one dimension without covering all of it
        if ((featureBounds.height() != 0 || featureBounds.width() != 0) && (featureBounds.width() == window.width() || featureBounds.height() == window.height())
                && (featureBounds.width() >= window.width() || featureBounds.height() >= window.height())
                && (featureBounds.width() != window.width() || featureBounds.height() != window.height())) {
            // With a 1000×2000 window, a 1000×0 band is kept. A 500×0 band matches neither
            // dimension, and a full 1000×2000 rectangle covers the whole window, so both are
            // rejected. The bounds are read again for the returned object.
            return new FoldingFeatureInfo(new RectCompat(Objects.requireNonNull(foldingFeature.getBounds())), featureType, featureState);
        }
        return null;
    }
}
