/*
 * Layout listener with two jobs chosen by mode. Mode 1 relays each value unchanged to an owner
 * that must itself be a ValueConsumer. Mode 0 treats the owner as MainActivity and rebuilds its
 * blocked areas from the layout's folding features. The rebuilt Rects are shared between the
 * activity's list and the card view's overlay list. The dialogs, any open settings dialog and the
 * card are then refreshed, in that order.
 */
package unnamed;

import android.graphics.Rect;

import com.sydero.synco.MainActivity;

/**
 * Window layout listener, used as a map key by identity. Mode 0 applies a layout to MainActivity
 * on the main thread; mode 1 forwards it to the collector's sink.
 */
public final class WindowLayoutListener implements ValueConsumer {
    public final Object owner;
    public final byte mode;

    public WindowLayoutListener(Object owner, byte mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void accept(Object value) {
        if (mode == 1) {
            ((ValueConsumer) owner).accept(value);
            return;
        }
        MainActivity activity = (MainActivity) owner;
        MetronomeView cardView = activity.cardView;
        // Both lists are cleared first, so a feature gone from the new layout stops blocking. A
        // null cardView skips every card step.
        activity.blockedRects.clear();
        if (cardView != null) cardView.overlayRects.clear();
        // Every feature, flat or not, is kept clear; bounds are in window coordinates.
        for (Object feature : ((WindowLayoutData) value).features) {
            RectCompat bounds = ((FoldingFeatureInfo) feature).bounds;
            // Converted once; the same Rect object goes into both lists.
            Rect rect = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
            activity.blockedRects.add(rect);
            if (cardView != null) cardView.overlayRects.add(rect);
        }
        // Runs after both lists are refilled, so the dialog layout reads the new areas.
        activity.layoutDialogs();
        if (activity.settingsDialog != null && activity.settingsDialog.isShowing()) activity.settingsDialog.updateWindowLayout();
        if (cardView != null) cardView.invalidate();
    }
}
