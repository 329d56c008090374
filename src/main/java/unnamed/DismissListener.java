/*
 * Dialog button listener that finishes the given activity on click, ending the screen that showed
 * the dialog; the clicked button's index is not read.
 */
package unnamed;

import android.content.DialogInterface;

import com.sydero.synco.MainActivity;

/**
 * Mode 0 closes the activity.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final byte mode;

    public DismissListener(MainActivity activity, byte mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
