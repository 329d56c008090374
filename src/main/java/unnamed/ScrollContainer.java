/*
 * Scroll view that, on every measure pass, recomputes its card's minimum height from the card's
 * current offsets before measuring.
 */
package unnamed;

import android.content.Context;
import android.widget.ScrollView;

import com.sydero.synco.MainActivity;

/**
 * Gives the metronome view a minimum height of 448 dp plus the vertical insets, so a short window
 * scrolls instead of clipping it.
 */
public final class ScrollContainer extends ScrollView {
    public final MainActivity activity;

    public ScrollContainer(Context context, MainActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        MetronomeView card = activity.cardView;
        // The card may not exist yet; measuring then proceeds unchanged.
        if (card != null) {
            int minimum = activity.dp(448 + card.offsetY + card.marginBottom);
            // Set only on change, since setMinimumHeight requests another layout.
            if (card.getMinimumHeight() != minimum) card.setMinimumHeight(minimum);
        }
        // Called after the update, so this pass already uses the new minimum.
        super.onMeasure(widthSpec, heightSpec);
    }
}
