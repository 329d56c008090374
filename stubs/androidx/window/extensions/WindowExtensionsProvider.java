// Stand-in for the device library androidx.window.extensions.WindowExtensionsProvider; reports a device without window extensions.
package androidx.window.extensions;

public class WindowExtensionsProvider {
    /**
     * Always throws here, whereas a device with extensions returns its implementation.
     */
    public static WindowExtensions getWindowExtensions() {
        throw new UnsupportedOperationException("Stub");
    }
}
