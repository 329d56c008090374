// Stand-in for the device library androidx.window.sidecar.SidecarProvider; reports a device without a sidecar.
package androidx.window.sidecar;

import android.content.Context;

public class SidecarProvider {
    public static String getApiVersion() {
        // Throws here, whereas the device library returns its version string.
        throw new UnsupportedOperationException("Stub");
    }

    public static SidecarInterface getSidecarImpl(Context context) {
        return null;
    }
}
