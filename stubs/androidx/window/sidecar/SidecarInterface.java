// Stand-in for the device library interface androidx.window.sidecar.SidecarInterface.
package androidx.window.sidecar;

/**
 * No methods here; the device interface declares state getters and a callback setter.
 */
public interface SidecarInterface {
}
