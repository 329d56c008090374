/*
 * Runnable that scrolls a settings dialog's scroll view back to a saved vertical offset, with the
 * horizontal offset at 0.
 */
package unnamed;

public final class ScrollRestorer implements Runnable {
    public final SettingsDialog dialog;
    public final int scrollY;

    public ScrollRestorer(SettingsDialog dialog, int scrollY) {
        this.dialog = dialog;
        this.scrollY = scrollY;
    }

    @Override
    public final void run() {
        dialog.scrollView.scrollTo(0, scrollY);
    }
}
