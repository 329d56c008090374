/*
 * Click listener whose target type depends on mode: a SettingsDialog for mode 0, a Runnable for
 * any other mode.
 */
package unnamed;

import android.view.View;

/**
 * Mode 0 dismisses the settings dialog; any other mode runs the target Runnable.
 */
public final class ClickAction implements View.OnClickListener {
    public final Object target;
    public final byte mode;

    public ClickAction(Object target, byte mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // The cast throws ClassCastException if target doesn't match the mode it was built with.
        if (mode == 0) {
            ((SettingsDialog) target).dismiss();
        } else {
            ((Runnable) target).run();
        }
    }
}
