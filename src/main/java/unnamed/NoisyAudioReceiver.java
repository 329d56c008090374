/*
 * Stops playback when the system broadcasts that audio output is becoming noisy. Kind 0 serves a
 * MainActivity and also ends any touch on the card view and cancels its pending tick task; any
 * other kind serves a PlaybackService and only stops its session. Other broadcast actions are
 * ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.sydero.synco.MainActivity;
import com.sydero.synco.PlaybackService;

public final class NoisyAudioReceiver
extends BroadcastReceiver {
    public final byte kind;
    public final ContextWrapper context;

    public NoisyAudioReceiver(ContextWrapper contextWrapper, byte kind) {
        super();
        this.kind = kind;
        this.context = contextWrapper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The wrapper captured at construction is used instead of the context argument, and it is
        // cast by kind, so it must be a MainActivity for kind 0 and a PlaybackService otherwise,
        // or a ClassCastException follows.
        ContextWrapper contextWrapper = this.context;
        switch (this.kind) {
            case 0:
                if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
                    MainActivity activity = (MainActivity) contextWrapper;
                    MetronomeView metronomeView = activity.cardView;
                    if (metronomeView != null) {
                        metronomeView.finishTouch();
                    }
                    // Removing the tick task stops further scheduled ticks before the session
                    // itself stops.
                    activity.handler.removeCallbacks(activity.tickTask);
                    PlaybackManager session = activity.session;
                    // A session that does not exist yet is skipped.
                    if (session != null) {
                        session.stopPlayback();
                    }
                }
                return;
            default:
                if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
                    PlaybackManager session = ((PlaybackService) contextWrapper).session;
                    if (session != null) {
                        session.stopPlayback();
                    }
                }
                return;
        }
    }
}
