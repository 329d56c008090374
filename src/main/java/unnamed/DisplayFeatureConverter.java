/*
 * Unwraps a window display feature passed as a plain Object and hands it to
 * SidecarFeatureConverter.convert.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class DisplayFeatureConverter implements FeatureMapper {
    @Override
    public final Object apply(Object obj) {
        return SidecarFeatureConverter.convert((SidecarDisplayFeature) obj);
    }
}
