// Stand-in for the device library interface androidx.window.extensions.layout.WindowLayoutComponent.
package androidx.window.extensions.layout;

import android.app.Activity;

import androidx.window.extensions.core.util.function.Consumer;

public interface WindowLayoutComponent {
    void addWindowLayoutInfoListener(Activity activity, Consumer consumer);

    void removeWindowLayoutInfoListener(Consumer consumer);
}
