/*
 * Immutable bounds-and-density value. The Rect constructor wraps the Android Rect in a RectCompat
 * and delegates to the main constructor.
 */
package unnamed;

import android.graphics.Rect;

/**
 * Window bounds and display density.
 */
public final class WindowState {
    public final RectCompat bounds;
    public final float density;

    public WindowState(RectCompat bounds, float density) {
        this.bounds = bounds;
        this.density = density;
    }

    public WindowState(Rect bounds, float density) {
        this(new RectCompat(bounds), density);
    }
}
