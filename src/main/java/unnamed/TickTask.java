/*
 * Runnable that performs one activity job, picked by the mode byte set at construction. Each run
 * re-checks the activity's state at that moment, and any mode above 2 falls to the About dialog
 * branch.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.sydero.synco.MainActivity;
import com.sydero.synco.R;

/**
 * Mode 0 releases an idle player, 1 is the start-up licence refresh, 2 opens the invite screen and
 * 3 shows the About dialog.
 */
public final class TickTask implements Runnable {
    public final MainActivity activity;
    public final byte mode;

    public TickTask(MainActivity activity, byte mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Closes the player only when one exists and its mixer has stopped, so a running
                // beat is left alone.
                if (activity.player != null && !activity.player.mixer.isRunning()) activity.player.close();
                break;
            case 1:
                // Silent: ThrowHelper ignores the result.
                SessionManager clock = activity.clock;
                // Asks for a profile only if a session exists or the stored credential is
                // non-empty.
                if (clock.hasSession() || !clock.getCredential().isEmpty()) clock.fetchProfile(new ThrowHelper());
                break;
            case 2:
                InviteUi.showInviteDialog(activity);
                break;
            default:
                String version = null;
                try {
                    // A failed package lookup leaves version null, and the message then shows the
                    // app name alone.
                    version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException unused) {
                }
                // The positive button has no listener, so a click only dismisses the dialog.
                ColorUtil.showDialog(activity, new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.about_synco))
                        .setMessage(activity.getString(R.string.app_name) + (version == null ? "" : " " + version))
                        .setPositiveButton("关闭", null));
                break;
        }
    }
}
