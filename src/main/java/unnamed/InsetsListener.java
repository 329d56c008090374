/*
 * Converts the system window insets from pixels into density-independent units on the metronome
 * card view, storing left and top as offsets and right and bottom as margins together with the
 * density, then redraws it. The insets are returned as received.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import com.sydero.synco.MainActivity;

public final class InsetsListener
implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public InsetsListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        MetronomeView metronomeView = this.activity.cardView;
        int left = windowInsets.getSystemWindowInsetLeft();
        int top = windowInsets.getSystemWindowInsetTop();
        int right = windowInsets.getSystemWindowInsetRight();
        int bottom = windowInsets.getSystemWindowInsetBottom();
        float density = metronomeView.getResources().getDisplayMetrics().density;
        metronomeView.density = density;
        // Example: a 63-pixel left inset at density 2.625 gives offsetX 24.0.
        metronomeView.offsetX = left / density;
        metronomeView.offsetY = top / density;
        metronomeView.marginRight = right / density;
        metronomeView.marginBottom = bottom / density;
        metronomeView.invalidate();
        return windowInsets;
    }
}
