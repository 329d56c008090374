// Stand-in for the device library interface androidx.window.extensions.layout.WindowLayoutInfo.
package androidx.window.extensions.layout;

import java.util.List;

public interface WindowLayoutInfo {
    List<DisplayFeature> getDisplayFeatures();
}
