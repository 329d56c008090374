/*
 * Casts each input to SidecarDisplayFeature and returns SidecarFeatureConverter.boundsOf for it;
 * other input types throw ClassCastException.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class SidecarBoundsMapper implements FeatureMapper {
    @Override
    public final Object apply(Object input) {
        return SidecarFeatureConverter.boundsOf(
            (SidecarDisplayFeature)input
        );
    }
}
