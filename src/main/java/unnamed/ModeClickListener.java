/*
 * Click handler shared by four settings rows, with mode choosing the setting and index the chosen
 * option. Each branch stores index on the activity as tone, palette, style or surface, saves
 * preferences, redraws the card view and rebuilds the dialog's content. Choosing a tone while not
 * playing also stops playback and, if the player starts, plays a preview of that tone before the
 * tick task is scheduled again.
 */
package unnamed;

import android.view.View;

import com.sydero.synco.MainActivity;

public final class ModeClickListener
implements View.OnClickListener {
    public final byte mode;
    public final SettingsDialog host;
    public final int index;

    public ModeClickListener(SettingsDialog settingsDialog, int index, byte mode) {
        this.mode = mode;
        this.host = settingsDialog;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 is the tone, 1 the palette, 2 the style, and any other value the surface.
        switch (this.mode) {
            case 0: {
                SettingsDialog host = this.host;
                int index = this.index;
                MainActivity mainActivity = host.activity;
                mainActivity.tone = index;
                mainActivity.pushMetronomeState();
                mainActivity.savePrefs();
                // When isPlaying() is false, playback stops and the chosen tone is previewed
                // before the tick task is reposted.
                if (!mainActivity.session.state.isPlaying()) {
                    MetronomeView metronomeView = mainActivity.cardView;
                    if (metronomeView != null) {
                        metronomeView.finishTouch();
                    }
                    // Removing the pending tick task keeps it from firing during the preview; it
                    // is posted again only if the player starts.
                    mainActivity.handler.removeCallbacks(mainActivity.tickTask);
                    PlaybackManager session = mainActivity.session;
                    if (session != null) {
                        session.stopPlayback();
                    }
                    if (mainActivity.player.start()) {
                        MetronomeEngine engine = mainActivity.player.mixer;
                        int sampleCount;
                        // The voices are changed while holding the engine's monitor, so code
                        // synchronizing on the engine sees these fields change together.
                        synchronized (engine) {
                            boolean running = engine.running;
                            sampleCount = 0;
                            // An engine that is already running gets no preview and sampleCount
                            // stays 0, so ticking resumes after the 80 ms minimum.
                            if (!running) {
                                // Silence all buffers and queue a preview of the selected tone.
                                Voice[] buffers = engine.voices;
                                int length = buffers.length;
                                for (int i = 0; i < length; i++) {
                                    buffers[i].gain = 0.0f;
                                }
                                Voice toneBuffer = engine.voices[0];
                                // The index is clamped to 0 through 5: 7 selects table[5] and -1
                                // selects table[0].
                                float[] samples = toneBuffer.samples = engine.table[Math.max(0, Math.min(5, index))];
                                toneBuffer.position = 0;
                                toneBuffer.gain = 0.72f;
                                toneBuffer.fadeFrames = -1;
                                engine.reconfigured = true;
                                sampleCount = samples.length;
                            }
                        }
                        // Resume ticking once the preview has played, at 48 kHz plus 80 ms.
                        mainActivity.handler.postDelayed(mainActivity.tickTask,
                                Math.max(80L, sampleCount * 1000L / 48000L + 80L));
                    }
                }
                mainActivity.cardView.invalidate();
                host.buildContent();
                return;
            }
            // Palette, style and surface only store the index and refresh the display; unlike the
            // tone they leave playback alone.
            case 1: {
                SettingsDialog host = this.host;
                int index = this.index;
                MainActivity mainActivity = host.activity;
                mainActivity.palette = index;
                mainActivity.savePrefs();
                mainActivity.cardView.invalidate();
                host.buildContent();
                return;
            }
            case 2: {
                SettingsDialog host = this.host;
                int index = this.index;
                MainActivity mainActivity = host.activity;
                mainActivity.style = index;
                mainActivity.savePrefs();
                mainActivity.cardView.invalidate();
                host.buildContent();
                return;
            }
            default: {
                SettingsDialog host = this.host;
                int index = this.index;
                MainActivity mainActivity = host.activity;
                mainActivity.surface = index;
                // Only the surface also re-applies the theme, before the preferences are saved.
                mainActivity.applyTheme();
                mainActivity.savePrefs();
                mainActivity.cardView.invalidate();
                host.buildContent();
                return;
            }
        }
    }
}
