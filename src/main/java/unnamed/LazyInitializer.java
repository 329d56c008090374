/*
 * Supplies a lazily computed value chosen by mode: either one combined ordering key for a Version,
 * or a layout tracker built from the device's window extensions.
 */
package unnamed;

import androidx.window.extensions.WindowExtensionsProvider;
import androidx.window.extensions.layout.WindowLayoutComponent;

import java.math.BigInteger;

/**
 * Mode 0 builds the window extension backend (null without one); mode 1 gives the owning
 * Version's ordering value.
 */
public final class LazyInitializer implements ValueHolder {
    public final Object owner;
    public final byte mode;

    public LazyInitializer(Object owner, byte mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final Object value() {
        if (mode == 1) {
            // Example: version 1.2.3 packs to (1<<64) + (2<<32) + 3, so comparing keys compares
            // major first, then minor, then patch.
            Version version = (Version) owner;
            // Ordered by major, then minor, then patch.
            return BigInteger.valueOf(version.major).shiftLeft(32).or(BigInteger.valueOf(version.minor)).shiftLeft(32).or(BigInteger.valueOf(version.patch));
        }
        // Any Throwable raised while probing the extensions, such as a missing library class, ends
        // in the null result.
        try {
            // Level 1 is the lowest vendor API level accepted; below it no tracker is built.
            if (ExtensionVersion.getVendorApiLevel() >= 1) {
                WindowLayoutComponent component = WindowExtensionsProvider.getWindowExtensions().getWindowLayoutComponent();
                if (component != null) return new WindowLayoutTracker(component, null);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
