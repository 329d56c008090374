// Stand-in for the device library class androidx.window.sidecar.SidecarDisplayFeature.
package androidx.window.sidecar;

/**
 * Empty here; the device class carries a bounding rectangle and a feature type.
 */
public class SidecarDisplayFeature {
}
