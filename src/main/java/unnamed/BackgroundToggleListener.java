/*
 * Reacts to the background switch in the settings dialog by updating the playback state machine,
 * reporting the resulting state to the session, and saving the started flag under the "background"
 * preference.
 */
package unnamed;

import android.widget.CompoundButton;

import com.sydero.synco.MainActivity;

public final class BackgroundToggleListener
implements CompoundButton.OnCheckedChangeListener {
    public final SettingsDialog dialog;

    public BackgroundToggleListener(SettingsDialog settingsDialog) {
        this.dialog = settingsDialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        SettingsDialog dialog = this.dialog;
        // Switch changes flagged by switchSetFromCode return here without touching playback or
        // preferences.
        if (dialog.switchSetFromCode) {
            return;
        }
        MainActivity mainActivity = dialog.activity;
        mainActivity.refreshSession();
        PlaybackManager session = mainActivity.session;
        StateMachine playbackState = session.state;
        int result;
        // Enabling while ready is false leaves started untouched and reports state
        // 1.
        if (checked && !playbackState.ready) {
            result = 1;
        } else {
            // Otherwise started follows the switch, and advance computes the state passed to the
            // session.
            playbackState.started = checked;
            result = playbackState.advance();
        }
        session.onStateChanged(result);
        // The saved value is started, not checked, so when enabling is refused the old value is
        // written again.
        session.prefs.edit().putBoolean("background", playbackState.started).apply();
    }
}
