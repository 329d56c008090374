/*
 * Waits until the watched view is attached, then reads the activity window's token. Because the
 * listener removes itself after registering, registration happens at most once.
 */
package unnamed;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;

/**
 * Registers the activity with the sidecar once its window is attached and has a token.
 */
public final class AttachListener implements View.OnAttachStateChangeListener {
    public final SidecarSupport backend;
    public final Activity activity;

    public AttachListener(SidecarSupport backend, Activity activity) {
        this.backend = backend;
        this.activity = activity;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        IBinder token = activity.getWindow().getAttributes().token;
        // The view can be attached before the window has a token. When that happens, the listener
        // stays registered and tries again on the next attach.
        if (token != null) {
            backend.register(token, activity);
            view.removeOnAttachStateChangeListener(this);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
