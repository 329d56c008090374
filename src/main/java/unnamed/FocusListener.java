/*
 * Stops the running player whenever AudioManager reports a loss of audio focus.
 */
package unnamed;

import android.media.AudioManager;

/**
 * Any focus loss, transient or not, stops playback: ducking pauses too, as the request asks.
 */
public final class FocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final PercussionPlayer player;

    public FocusListener(PercussionPlayer player) {
        this.player = player;
    }

    @Override
    public final void onAudioFocusChange(int change) {
        // Every focus-loss constant is negative and every gain is positive, so the sign alone
        // decides.
        if (change < 0 && player.running) {
            player.stopTask.run();
        }
    }
}
