/*
 * Checkable vertical LinearLayout whose look is rebuilt by refresh on construction, on every
 * setChecked and on every setEnabled. Each refresh takes a fresh rounded background from
 * ColorUtil. When checked it adds a 10 percent accent fill and a 1.5 dp accent stroke, and it
 * always sets the view alpha from the enabled state. Accessibility nodes report the tile as
 * checkable with its current state.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.sydero.synco.MainActivity;

/**
 * A rounded settings tile: accent outline and tint when checked, dimmed when disabled.
 */
public final class ToggleTile extends LinearLayout implements Checkable {
    public final MainActivity activity;
    /**
     * In dp; passed to ColorUtil.roundedBackground on every refresh.
     */
    public final float cornerRadius;
    public boolean checked;

    public ToggleTile(MainActivity activity, float cornerRadiusDp) {
        super(activity);
        this.activity = activity;
        this.cornerRadius = cornerRadiusDp;
        setOrientation(VERTICAL);
        refresh();
    }

    public final void refresh() {
        // A new drawable each time, so unchecking drops the old tint and stroke without having to
        // undo them.
        GradientDrawable background = (GradientDrawable) ColorUtil.roundedBackground(activity, cornerRadius, false);
        if (checked) {
            int accent = MainActivity.colorPalette[activity.palette];
            background.setColor(ColorUtil.withAlpha(accent, 0.1f));
            background.setStroke(activity.dp(1.5f), accent);
        }
        setBackground(background);
        setAlpha(isEnabled() ? 1 : 0.45f);
    }

    @Override
    public final void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void toggle() {
        // Goes through setChecked so the background is rebuilt.
        setChecked(!checked);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Super runs first, so isEnabled inside refresh already reads the new value.
        super.setEnabled(enabled);
        refresh();
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setCheckable(true);
        info.setChecked(checked);
    }
}
