/*
 * Links an activity to one layout listener and keeps the last layout handed to that listener.
 */
package unnamed;

import android.app.Activity;

public final class ActivityRecord {
    public final Activity activity;
    public final WindowLayoutListener listener;
    public WindowLayoutData state;

    public ActivityRecord(Activity activity, WindowConfig windowConfig, WindowLayoutListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
