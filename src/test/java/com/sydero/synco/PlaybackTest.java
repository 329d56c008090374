/*
 * Robolectric tests of playback. Beats written to a shadow AudioTrack are captured and measured.
 * Noise, a transient focus loss and a released track each stop the beat. Lock-screen playback runs
 * in PlaybackService until the unlock expires, and a new PlaybackManager resumes background
 * playback only from an unexpired session. MetronomeEngine and StateMachine are also driven
 * directly, without an activity.
 */
package com.sydero.synco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Switch;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

import stubs.AndroidKeyStoreStandIn;
import unnamed.ApiClient;
import unnamed.MediaSessionCallback;
import unnamed.MetronomeEngine;
import unnamed.PlaybackManager;
import unnamed.SessionManager;
import unnamed.StateMachine;
import unnamed.SyncState;

/** Jobs 2, 6, 7 and 8 (beat, lock-screen playback, stop on noise/focus/dead device, resume) and the mixer's rules. */
@RunWith(RobolectricTestRunner.class)
public final class PlaybackTest {
    /**
     * Kept so tearDown can remove it; ShadowAudioTrack listeners are added through a static method
     * and would outlive the test.
     */
    private ShadowAudioTrack.OnAudioDataWrittenListener listener;
    /**
     * Filled from the audio write callback on another thread, so every access locks on it.
     */
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    /**
     * Counts every written byte, even past the capture cap, so any write after stop still shows.
     */
    private long written;

    @Before public void setUp() {
        AndroidKeyStoreStandIn.register();
    }

    @After public void tearDown() {
        // PlaybackManager is a process singleton: close its audio and drop it so the next test starts afresh.
        if (PlaybackManager.instance != null) PlaybackManager.instance.audioEngine.close();
        PlaybackManager.instance = null;
        if (listener != null) ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static void tap(MainActivity a) {
        // Clicks the card through accessibility, then idles so work posted to the main looper
        // runs.
        a.cardView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null);
        idle();
    }

    /**
     * The expiry is in seconds from now; a negative value stores a session that has already
     * expired.
     */
    private static void unlock(SessionManager clock, long seconds) throws Exception {
        clock.data.put("session_token", "t").put("unlocked", true).put("service", ApiClient.SERVICE)
                .put("session_expires", System.currentTimeMillis() / 1000 + seconds);
        clock.saveEncrypted();
    }

    private void listen(ShadowAudioTrack.OnAudioDataWrittenListener l) {
        listener = l;
        ShadowAudioTrack.addAudioDataListener(l);
    }

    @Test public void tapStartsTheBeatWithLouderAccentsAndTapStopsIt() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.setBpm(240, false);
        // At 240 bpm and 48000 frames a second, a beat lasts 48000 * 60 / 240 = 12000 frames.
        a.cycleBeats(); // 2 beats, the first accented: a beat every 12000 frames
        listen((track, bytes, format) -> {
            synchronized (audio) {
                written += bytes.length;
                // Capture stops at 4 * 48000 bytes. At one float per frame that is 48000 frames,
                // one second.
                if (audio.size() < 4 * 48000) audio.write(bytes, 0, bytes.length);
            }
        });
        tap(a);
        assertTrue(a.session.state.isPlaying());
        // Waits up to 1500 * 10 ms for a full second of audio.
        for (int i = 0; i < 1500; i++) {
            synchronized (audio) { if (audio.size() >= 4 * 48000) break; }
            Thread.sleep(10);
        }
        tap(a);
        assertFalse(a.player.mixer.isRunning());
        assertNull(a.player.thread);
        long end;
        synchronized (audio) { end = written; }
        Thread.sleep(50);
        // written must not grow in the 50 ms after stop.
        synchronized (audio) { assertEquals("no audio after stop", end, written); }
        byte[] b;
        synchronized (audio) { b = audio.toByteArray(); }
        // Native order matches the byte order in which the float samples were written.
        ByteBuffer f = ByteBuffer.wrap(b).order(ByteOrder.nativeOrder());
        int beat0 = (int) a.player.mixer.anchorFrame; // frame where beat 0 of this run sounds
        float[] peak = new float[3];
        for (int beat = 0; beat < 3; beat++)
            for (int i = 0; i < 6000; i++) peak[beat] = Math.max(peak[beat], Math.abs(f.getFloat(4 * (beat0 + 12000 * beat + i))));
        assertTrue("beats are heard: " + Arrays.toString(peak), peak[1] > 0.05f);
        assertTrue("the accent is louder: " + Arrays.toString(peak), peak[2] > 1.3f * peak[1]);
    }

    @Test public void playbackStopsOnNoiseFocusLossAndDeadDevice() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(a);
        assertTrue(a.player.mixer.isRunning());
        a.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)); // headphones unplugged
        idle();
        assertFalse(a.player.mixer.isRunning());
        assertFalse(a.session.state.isPlaying());

        tap(a);
        assertTrue(a.player.running);
        AudioManager am = a.getSystemService(AudioManager.class);
        // Calls the listener of the last focus request directly with a transient loss.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertFalse(a.player.running);
        assertFalse(a.session.state.isPlaying());

        listen((track, bytes, format) -> track.release()); // the output device dies: the next write answers < 0
        a.cardView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null);
        // Taken before the join, because stopping clears player.thread.
        Thread audioThread = a.player.thread;
        audioThread.join(2000);
        assertFalse(audioThread.isAlive());
        idle(); // the stop posted by the audio thread
        assertFalse(a.player.running);
        assertFalse(a.session.state.isPlaying());
    }

    @Test public void lockScreenPlaybackRunsInTheServiceUntilTheUnlockExpires() throws Exception {
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = ac.get();
        unlock(a.clock, 60);
        a.showSettings();
        Switch lock = a.settingsDialog.lockScreenSwitch;
        assertTrue(lock.isEnabled());
        // Turning the switch on while unlocked readies the session and stores the background flag.
        lock.performClick();
        idle();
        assertTrue(a.session.state.isReady());
        assertTrue(a.getSharedPreferences("synco-playback", 0).getBoolean("background", false));

        tap(a);
        Intent start = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(PlaybackService.ACTION_START, start.getAction());
        // Robolectric records the start intent without running the service, so the service is
        // built and started by hand.
        ServiceController<PlaybackService> sc = Robolectric.buildService(PlaybackService.class, start).create().startCommand(0, 1);
        PlaybackService s = sc.get();
        assertEquals(130, shadowOf(s).getLastForegroundNotificationId());
        assertTrue(s.mediaSession.isActive());
        assertTrue(a.player.mixer.isRunning());

        new MediaSessionCallback(s).onPause(); // media button (Robolectric's controller doesn't reach the session)
        idle();
        assertFalse(a.player.mixer.isRunning());
        assertFalse(s.isForeground);
        NotificationManager nm = s.getSystemService(NotificationManager.class);
        // The paused notification's first action is the resume button, titled 继续. Its saved intent
        // is delivered back to the service as a new start command.
        Notification.Action play = shadowOf(nm).getNotification(130).actions[0];
        assertEquals("继续", play.title.toString());
        sc.withIntent(shadowOf(play.actionIntent).getSavedIntent()).startCommand(0, 2); // notification action
        idle();
        assertTrue(a.player.mixer.isRunning());
        assertTrue(s.isForeground);

        ac.pause().stop(); // screen locked: the service keeps playing
        assertTrue(a.player.mixer.isRunning());
        // Advancing the main looper by 61 s crosses the 60 s unlock. Playback stops, the service
        // stops itself and the session drops its service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the unlock expires
        assertFalse(a.player.mixer.isRunning());
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertNull(a.session.playbackService);
    }

    @Test public void aNewManagerResumesBackgroundPlaybackOnlyFromAnUnexpiredSession() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One unexpired and one expired session, each stored with background, resume, bpm 150 and
        // seed 42.
        for (long expires : new long[] {120, -10}) {
            unlock(a.clock, expires);
            a.getSharedPreferences("synco-playback", 0).edit().putBoolean("background", true).putBoolean("resume", true)
                    .putInt("bpm", 150).putLong("seed", 42).commit();
            PlaybackManager.instance.audioEngine.close();
            PlaybackManager.instance = null; // the process restarts
            PlaybackManager m = PlaybackManager.getInstance(a);
            assertEquals(expires > 0, m.state.isActive());
            if (expires > 0) {
                assertEquals(3, m.state.phase); // resumed in the background, paused until played
                assertEquals(150, m.audioEngine.mixer.bpm);
                assertEquals(42, m.seed);
                assertTrue(m.handler.hasCallbacks(m.tickTask)); // ends at the expiry
            } else {
                // An expired session stays inactive in phase 1.
                assertEquals(1, m.state.phase);
            }
        }
    }

    @Test public void mixerTicksEachSubdivisionWithAccentsLouderAndOffBeatsQuieter() {
        float[] tone = new float[100];
        Arrays.fill(tone, 0.5f);
        MetronomeEngine m = new MetronomeEngine(new float[][] {tone, tone, tone, tone, tone, tone});
        // 120 bpm at 48000 frames a second is 24000 frames a beat. Division 2 halves that to a
        // tick every 12000 frames, so 96000 frames hold eight ticks.
        m.configure(120, 3, 2, 0, 0b001);
        // pendingStart makes the render place the first tick at frame 0.
        m.pendingStart = true;
        float[] out = new float[96000];
        m.render(out, out.length, 0, new SyncState());
        // 120 bpm in halves at 48 kHz: a tick every 12000 frames; beat 0 accented, beats 1 and 2 plain, off-beats quieter
        float[] gain = {1, 0.4f, 0.6f, 0.4f, 0.6f, 0.4f, 1, 0.4f};
        for (int k = 0; k < gain.length; k++) {
            float onset = Math.max(out[12000 * k], Math.max(out[12000 * k + 1], out[12000 * k + 2]));
            // Tick 0 is only checked to be non-zero. Later ticks must equal 0.5 times their gain
            // within 0.01, with silence 5 frames before, because each 100-frame tone has long
            // ended by then.
            if (k > 0) {
                assertEquals("tick " + k, 0.5f * gain[k], onset, 0.01f);
                assertEquals("silent before tick " + k, 0f, out[12000 * k - 5], 0f);
            } else {
                assertTrue(onset > 0);
            }
        }
        // bpm, beats and division stay within 30 to 240, 1 to 6 and 1 to 4. Tone wraps, -1 giving
        // 5 and 7 giving 1. Accents are cut to the beat count, so 0b111 with one beat gives 1.
        m.configure(999, 9, 0, -1, 0xFF);
        assertArrayEquals(new int[] {240, 6, 1, 5, 0x3F}, new int[] {m.bpm, m.beats, m.division, m.tone, m.accents});
        m.configure(1, 0, 9, 7, 0b111);
        assertArrayEquals(new int[] {30, 1, 4, 1, 1}, new int[] {m.bpm, m.beats, m.division, m.tone, m.accents});
    }

    @Test public void stateMachineTransitions() {
        StateMachine s = new StateMachine();
        s.phase = 2;
        // While ready and started are unset, a request returns 1 and leaves the phase alone.
        assertEquals("not ready: no transition", 1, s.transition(1));
        s.started = s.ready = true;
        assertEquals(3, s.transition(2)); // pause
        assertEquals(1, s.transition(2)); // already paused
        assertEquals(2, s.transition(1)); // play
        assertEquals(3, s.transition(3)); // toggle
        assertEquals(2, s.transition(3));
        assertEquals(1, s.advance()); // still ready
        s.ready = false;
        s.visible = true; // activity in view: keeps playing
        // Once not ready, advance keeps a visible activity playing in phase 2 but ends an
        // invisible one with 4 and phase 1.
        assertEquals(1, s.advance());
        assertEquals(2, s.phase);
        s.visible = false; // out of view: ends
        assertEquals(4, s.advance());
        assertEquals(1, s.phase);
        s.phase = 3;
        s.visible = true;
        // Visibility does not keep a paused session: from phase 3, advance still ends it.
        assertEquals(4, s.advance());
        assertEquals(1, s.phase);
    }
}
