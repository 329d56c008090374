/*
 * Forwards media-session transport commands to the playback service's session: play and pause both
 * call togglePlayback, with 1 and 2 respectively, and stop calls stopPlayback.
 */
package unnamed;

import android.media.session.MediaSession;

import com.sydero.synco.PlaybackService;

public final class MediaSessionCallback extends MediaSession.Callback {
    public final PlaybackService service;

    public MediaSessionCallback(PlaybackService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onPlay() {
        this.service.session.togglePlayback(1);
    }

    @Override
    public final void onPause() {
        this.service.session.togglePlayback(2);
    }

    @Override
    public final void onStop() {
        this.service.session.stopPlayback();
    }
}
