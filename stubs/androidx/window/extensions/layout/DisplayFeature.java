// Stand-in for the device library interface androidx.window.extensions.layout.DisplayFeature.
package androidx.window.extensions.layout;

import android.graphics.Rect;

public interface DisplayFeature {
    Rect getBounds();
}
