/*
 * Three static readers for a SidecarDisplayFeature that ignore their argument and always return
 * null, so every caller must cope with a null type, null bounds and a null converted feature.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

/**
 * Reads sidecar display features. The stand-in feature carries nothing, so each gives null.
 */
public abstract class SidecarFeatureConverter {
    public static Object typeOf(SidecarDisplayFeature feature) {
        return null;
    }

    public static Object boundsOf(SidecarDisplayFeature feature) {
        return null;
    }

    public static Object convert(SidecarDisplayFeature feature) {
        return null;
    }
}
