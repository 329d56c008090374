/*
 * Casts each input to SidecarDisplayFeature and returns SidecarFeatureConverter.typeOf for it;
 * other input types throw ClassCastException.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class SidecarTypeMapper implements FeatureMapper {
    @Override
    public final Object apply(Object input) {
        return SidecarFeatureConverter.typeOf(
            (SidecarDisplayFeature)input
        );
    }
}
