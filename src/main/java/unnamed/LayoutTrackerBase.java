/*
 * Abstract base that stores the window layout component for subclasses implementing the layout
 * callback holder.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

/**
 * Base of the extension-backed layout tracker; holds the device's layout component.
 */
public abstract class LayoutTrackerBase implements LayoutCallbackHolder {
    public final WindowLayoutComponent backend;

    public LayoutTrackerBase(WindowLayoutComponent backend, WindowBackend windowBackend) {
        this.backend = backend;
    }
}
