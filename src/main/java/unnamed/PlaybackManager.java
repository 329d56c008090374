/*
 * Keeps one process-wide playback session that links a state machine, a percussion audio engine, a
 * foreground playback service and the tracked main activity. The constructor restores persisted
 * settings. When an earlier session was active and a stored encrypted account session is still
 * valid, it also puts the state machine back into a ready state and posts the tick task for that
 * session's expiry. State changes go through onStateChanged, which closes or starts playback and
 * then calls persistAndRefresh. persistAndRefresh writes the settings back and brings the service
 * notification, wake lock and activity views in line with the state. The handler runs on the main
 * looper.
 */
package unnamed;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.Toast;

import com.sydero.synco.MainActivity;
import com.sydero.synco.PlaybackService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

public final class PlaybackManager {
    /**
     * Single shared instance, created lazily by getInstance and never cleared here.
     */
    public static PlaybackManager instance;
    /**
     * Weak reference to the tracked activity, so the manager does not keep it alive. It starts
     * empty, and persistAndRefresh skips all activity work while it holds nothing.
     */
    public WeakReference activityRef;
    public final PercussionPlayer audioEngine;
    public final Context context;
    public final Handler handler;
    public final SharedPreferences prefs;
    public PlaybackService playbackService;
    /**
     * Starts random and is replaced by the persisted "seed" only on resume. Every
     * persistAndRefresh writes it back, so a restored session keeps the same value.
     */
    public long seed;
    public final StateMachine state;
    /**
     * Posted on the main handler for the account session's expiry time. scheduleResume removes any
     * pending post before deciding whether to post it again.
     */
    public final ScheduledTask tickTask;

    public PlaybackManager(Context context) throws IOException {
        this.handler = new Handler(Looper.getMainLooper());
        this.seed = new Random().nextLong();
        this.activityRef = new WeakReference(null);
        this.tickTask = new ScheduledTask(this, (byte) 0);
        this.context = context;
        this.prefs = context.getSharedPreferences("synco-playback", Context.MODE_PRIVATE);
        // The "background" preference seeds the started flag, which later gates the resume path.
        boolean background = this.prefs.getBoolean("background", false);
        StateMachine stateMachine = new StateMachine();
        stateMachine.phase = 1;
        stateMachine.started = background;
        this.state = stateMachine;
        // The engine receives a second ScheduledTask built with byte 1, separate from the tick
        // task.
        this.audioEngine = new PercussionPlayer(context, new ScheduledTask(this, (byte) 1));
        // Holds the account session expiry in epoch milliseconds. The value 0 means there is no
        // usable session.
        long j = 0;
        try {
            String string = context.getSharedPreferences("email-account", 0).getString("encrypted", null);
            if (string != null) {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                if (keyStore.containsAlias("com.sydero.synco.email.session")) {
                    // Flag 2 is Base64.NO_WRAP. The blob is a 12-byte IV followed by ciphertext
                    // and a 16-byte GCM tag, so 12 + 16 = 28 bytes is the shortest blob that can
                    // decrypt, even with an empty plaintext.
                    byte[] decode = Base64.decode(string, 2);
                    if (decode.length >= 28) {
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                        // Mode 2 is Cipher.DECRYPT_MODE. The 128-bit tag length and the IV are
                        // taken from bytes 0 to 11, and doFinal then reads the rest from offset
                        // 12.
                        cipher.init(2, keyStore.getKey("com.sydero.synco.email.session", null), new GCMParameterSpec(128, decode, 0, 12));
                        byte[] doFinal = cipher.doFinal(decode, 12, decode.length - 12);
                        Charset charset = StandardCharsets.UTF_8;
                        JSONObject jSONObject = new JSONObject(new String(doFinal, charset));
                        // session_expires is in seconds and is scaled to milliseconds; for
                        // example, 1000 becomes 1000000.
                        j = jSONObject.optLong("session_expires") * 1000;
                        // The session counts only when the service matches, the token is
                        // non-empty, unlocked is true and the expiry lies in the future; otherwise
                        // j falls back to 0.
                        if (!jSONObject.optString("service").equals(ApiClient.SERVICE) || jSONObject.optString("session_token").isEmpty() || !jSONObject.optBoolean("unlocked") || j <= System.currentTimeMillis()) {
                            j = 0;
                        }
                    }
                }
            }
        } catch (Exception unused) {
            // Any keystore, authentication-tag or JSON failure is treated as no session, so the
            // constructor never fails on a bad stored blob.
            j = 0;
        }
        boolean z2 = this.state.started;
        SharedPreferences sharedPreferences = this.prefs;
        // All three must hold: the background flag, the "resume" flag that persistAndRefresh
        // writes from isActive, and a valid session.
        if (z2 && sharedPreferences.getBoolean("resume", false) && j > 0) {
            StateMachine stateMachine2 = this.state;
            stateMachine2.ready = true;
            stateMachine2.advance();
            StateMachine stateMachine3 = this.state;
            if (stateMachine3.isPlaying()) {
                stateMachine3.phase = 1;
            } else {
                stateMachine3.phase = 2;
            }
            // The result of transition is discarded here. The constructor restores state only and
            // calls neither onStateChanged nor startPlayback.
            this.state.transition(2);
            // Missing keys fall back to bpm 80, beats 1, division 1, tone 0 and accents 0.
            this.audioEngine.mixer.configure(sharedPreferences.getInt("bpm", 80), sharedPreferences.getInt("beats", 1), sharedPreferences.getInt("division", 1), sharedPreferences.getInt("tone", 0), sharedPreferences.getInt("accents", 0));
            this.seed = sharedPreferences.getLong("seed", this.seed);
            // The delay runs until expiry with a 1 ms floor. An expiry 5000 ms away posts after
            // 5000 ms; one already past by now posts after 1 ms.
            this.handler.postDelayed(this.tickTask, Math.max(1L, j - System.currentTimeMillis()));
        }
    }

    /**
     * The method lock and the inner block both lock the class object, so creation happens once.
     * The application context is kept so the singleton never holds an activity. If the constructor
     * throws, instance stays null and the next call tries again.
     */
    public static synchronized PlaybackManager getInstance(ContextWrapper contextWrapper) throws IOException {
        PlaybackManager playbackManager;
        synchronized (PlaybackManager.class) {
            if (instance == null) {
                instance = new PlaybackManager(contextWrapper.getApplicationContext());
            }
            playbackManager = instance;
        }
        return playbackManager;
    }

    /**
     * Codes 3 and 4 close the engine first. Code 2 hands playback to the service when the state is
     * ready and otherwise starts the engine in-process. Any other code starts the service only
     * when the state is active and playing with no service attached. Every path ends in
     * persistAndRefresh.
     */
    public final void onStateChanged(int code) {
        if (code == 4 || code == 3) {
            this.audioEngine.close();
        }
        StateMachine stateMachine = this.state;
        if (code == 2) {
            if (stateMachine.isReady()) {
                startForegroundPlayback();
            } else {
                startPlayback();
            }
        } else if (stateMachine.isActive() && stateMachine.isPlaying() && this.playbackService == null) {
            startForegroundPlayback();
        }
        persistAndRefresh();
    }

    public final void persistAndRefresh() {
        MetronomeEngine metronomeEngine = this.audioEngine.mixer;
        int bpm;
        int beats;
        int division;
        int tone;
        int accents;
        // The five settings are read under the engine's lock so the saved values form one
        // consistent snapshot.
        synchronized (metronomeEngine) {
            bpm = metronomeEngine.bpm;
            beats = metronomeEngine.beats;
            division = metronomeEngine.division;
            tone = metronomeEngine.tone;
            accents = metronomeEngine.accents;
        }
        // apply() writes asynchronously. The "resume" flag records isActive, which the next
        // constructor checks.
        this.prefs.edit().putBoolean("resume", this.state.isActive()).putInt("bpm", bpm).putInt("beats", beats).putInt("division", division).putInt("tone", tone).putInt("accents", accents).putLong("seed", this.seed).apply();
        PlaybackService svc = this.playbackService;
        serviceUpdate:
        {
            // An inactive state makes the service stop itself. An active one brings the
            // notification, wake lock and foreground status in line with the engine.
            if (svc != null) {
                if (this.state.isActive()) {
                    // Nothing is updated while the service has no media session.
                    if (svc.mediaSession != null) {
                        boolean playing = svc.session.state.isPlaying();
                        Boolean wasPlaying = svc.wasPlaying;
                        // the notification is refreshed only when the shown state changed
                        boolean changed = true;
                        // changed turns false only when the play state, bpm and beats all match
                        // the values recorded last time. On the first call wasPlaying is null, so
                        // changed stays true.
                        if (wasPlaying != null && wasPlaying.booleanValue() == playing) {
                            MetronomeEngine mixer = svc.session.audioEngine.mixer;
                            int currentBpm;
                            synchronized (mixer) {
                                currentBpm = mixer.bpm;
                            }
                            if (svc.lastBpm == currentBpm) {
                                MetronomeEngine mixer2 = svc.session.audioEngine.mixer;
                                int currentBeats;
                                synchronized (mixer2) {
                                    currentBeats = mixer2.beats;
                                }
                                if (svc.lastBeats == currentBeats) {
                                    changed = false;
                                }
                            }
                        }
                        if (playing) {
                            if (!svc.isForeground) {
                                // If entering foreground fails, the break skips the wake lock and
                                // the recorded values, so the next call treats the state as
                                // changed again. The activity refresh after the block still runs.
                                if (!svc.startForegroundPlayback()) {
                                    break serviceUpdate;
                                }
                            } else if (changed) {
                                svc.getSystemService(NotificationManager.class).notify(PlaybackService.NOTIFICATION_ID, svc.buildNotification());
                            }
                            // The wake lock is held exactly while playing and released otherwise.
                            if (!svc.wakeLock.isHeld()) {
                                svc.wakeLock.acquire();
                            }
                        } else {
                            if (svc.wakeLock.isHeld()) {
                                svc.wakeLock.release();
                            }
                            if (svc.isForeground) {
                                svc.stopForeground(PlaybackService.STOP_FOREGROUND_DETACH);
                                // Clearing isForeground makes the next playing call enter
                                // foreground again instead of only posting a notification.
                                svc.isForeground = false;
                            }
                            if (changed) {
                                svc.getSystemService(NotificationManager.class).notify(PlaybackService.NOTIFICATION_ID, svc.buildNotification());
                            }
                        }
                        // These recorded values are what the next call compares against to decide
                        // whether the notification must be rebuilt.
                        svc.wasPlaying = playing;
                        MetronomeEngine mixer3 = svc.session.audioEngine.mixer;
                        int lastBpm;
                        synchronized (mixer3) {
                            lastBpm = mixer3.bpm;
                        }
                        svc.lastBpm = lastBpm;
                        MetronomeEngine mixer4 = svc.session.audioEngine.mixer;
                        int lastBeats;
                        synchronized (mixer4) {
                            lastBeats = mixer4.beats;
                        }
                        svc.lastBeats = lastBeats;
                    }
                } else {
                    svc.stopPlayback();
                }
            }
        }
        // The activity refresh runs whether or not a service is attached.
        MainActivity activity = (MainActivity) this.activityRef.get();
        if (activity != null) {
            if (activity.isDestroyed()) {
                return;
            }
            StateMachine stateMachine = activity.session.state;
            // The screen is kept on only while the activity is visible, playing and not ready.
            if (stateMachine.visible && stateMachine.isPlaying() && !stateMachine.isReady()) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            View view = activity.cardView;
            if (view != null) {
                view.invalidate();
            }
            Dialog dialog = activity.settingsDialog;
            if (dialog != null && dialog.isShowing()) {
                SettingsDialog settingsDialog = activity.settingsDialog;
                MainActivity mainActivity = settingsDialog.activity;
                Switch lockSwitch = settingsDialog.lockScreenSwitch;
                if (lockSwitch != null) {
                    // switchSetFromCode is true only while the switch is set from code.
                    settingsDialog.switchSetFromCode = true;
                    PlaybackManager session = mainActivity.session;
                    // The switch mirrors isReady. The next line enables it only when a clock
                    // exists and reports unlocked.
                    lockSwitch.setChecked(session != null && session.state.isReady());
                    settingsDialog.lockScreenSwitch.setEnabled((mainActivity.clock == null || !mainActivity.clock.isUnlocked()) ? false : true);
                    settingsDialog.switchSetFromCode = false;
                }
            }
        }
    }

    /**
     * When the transition yields 2 and a service is attached, the engine starts in-process only if
     * the service entered foreground, and onStateChanged is bypassed. Every other result,
     * including 2 without a service, goes through onStateChanged.
     */
    public final void togglePlayback(int request) {
        int transition = this.state.transition(request);
        if (transition == 2) {
            PlaybackService playbackService = this.playbackService;
            if (playbackService != null) {
                if (playbackService.startForegroundPlayback()) {
                    startPlayback();
                }
                persistAndRefresh();
                return;
            }
        }
        onStateChanged(transition);
    }

    public final void startForegroundPlayback() {
        Context context = this.context;
        try {
            // On newer Android versions a background start can throw a RuntimeException subclass.
            // That case resets the phase, closes the engine and shows a long toast instead of
            // crashing.
            context.startForegroundService(new Intent(context, PlaybackService.class).setAction(PlaybackService.ACTION_START));
        } catch (RuntimeException unused) {
            this.state.phase = 1;
            this.audioEngine.close();
            Toast.makeText(context, "无法开启锁屏播放，请回到首页重试。", Toast.LENGTH_LONG).show();
        }
    }

    public final void startPlayback() {
        // An engine that is already running is left alone, so repeated calls never restart it.
        if (this.audioEngine.mixer.isRunning()) {
            return;
        }
        boolean started = this.audioEngine.start();
        StateMachine stateMachine = this.state;
        if (started) {
            MetronomeEngine metronomeEngine = this.audioEngine.mixer;
            // reset the engine's playback state
            synchronized (metronomeEngine) {
                metronomeEngine.position = 0.0;
                metronomeEngine.elapsed = 0.0;
                metronomeEngine.activeBpm = metronomeEngine.bpm;
                metronomeEngine.pendingStart = true;
                metronomeEngine.stopRequested = false;
                // generation is bumped on each successful start, and all gains restart from zero.
                metronomeEngine.generation++;
                metronomeEngine.gain = 0.0F;
                for (Voice voice : metronomeEngine.voices) {
                    voice.gain = 0.0F;
                }
            }
            return;
        }
        // If the engine fails to start, the phase resets, the engine is closed and a short toast
        // is shown.
        stateMachine.phase = 1;
        this.audioEngine.close();
        Toast.makeText(this.context, "音频暂不可用，请稍后重试。", Toast.LENGTH_SHORT).show();
    }

    /**
     * Code 4 closes the engine, and persistAndRefresh then stores "resume" from the reset state.
     */
    public final void stopPlayback() {
        this.state.phase = 1;
        onStateChanged(4);
    }

    /**
     * j is an epoch-millisecond time. The pending tick is always cancelled, the ready flag is set
     * to z, and the code from advance is reported. A new tick is posted only when z is true and j
     * > 0, with the same 1 ms floor as the constructor.
     */
    public final void scheduleResume(long j, boolean z) {
        Handler handler = this.handler;
        ScheduledTask scheduledTask = this.tickTask;
        handler.removeCallbacks(scheduledTask);
        StateMachine stateMachine = this.state;
        stateMachine.ready = z;
        onStateChanged(stateMachine.advance());
        if (z && j > 0) {
            handler.postDelayed(scheduledTask, Math.max(1L, j - System.currentTimeMillis()));
        }
    }

    /**
     * Events from any activity other than the tracked one are ignored. With visible false and
     * playback inactive, the phase resets and code 4 closes the engine. Otherwise code 1 is passed
     * on.
     */
    public final void onActivityVisible(MainActivity mainActivity, boolean visible) {
        if (this.activityRef.get() != mainActivity) {
            return;
        }
        StateMachine stateMachine = this.state;
        // persistAndRefresh reads visible to decide whether the screen is kept on.
        stateMachine.visible = visible;
        int code = 1;
        if (!visible && !stateMachine.isActive()) {
            stateMachine.phase = 1;
            code = 4;
        }
        onStateChanged(code);
    }
}
