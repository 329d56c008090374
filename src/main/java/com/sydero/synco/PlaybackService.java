/*
 * Plays the metronome from a foreground service, publishing a media session and a media-style
 * notification with play/pause and stop actions. It registers itself as the shared
 * PlaybackManager's playbackService. onStartCommand turns intents carrying the ACTION_ constants
 * into manager calls, and START and PLAY first promote the service to the foreground. stopPlayback
 * and onDestroy unlink the service only while it is still the registered one, then release the
 * wake lock, media session and notification. Media buttons go through MediaSessionCallback, and a
 * becoming-noisy receiver stays registered from onCreate to onDestroy.
 */
package com.sydero.synco;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.IOException;

import unnamed.MediaSessionCallback;
import unnamed.MetronomeEngine;
import unnamed.NoisyAudioReceiver;
import unnamed.PlaybackManager;
import unnamed.ShaderUtils;

public final class PlaybackService extends Service {
    /**
     * Intent actions that actionIntent builds and onStartCommand dispatches on.
     */
    public static final String ACTION_START = "com.sydero.synco.START_PLAYBACK";
    public static final String ACTION_PLAY = "com.sydero.synco.PLAY";
    public static final String ACTION_PAUSE = "com.sydero.synco.PAUSE";
    public static final String ACTION_STOP = "com.sydero.synco.STOP";
    private static final String CHANNEL_ID = "synco-playback";
    /**
     * Shared by the foreground call and every cancel, so the same notification is replaced or
     * removed.
     */
    public static final int NOTIFICATION_ID = 130;
    public PlaybackManager session;
    public MediaSession mediaSession;
    public PowerManager.WakeLock wakeLock;
    public boolean receiverRegistered;
    public boolean isForeground;
    /**
     * Snapshot taken at each foreground promotion. It stays null until the first one.
     */
    public Boolean wasPlaying;
    /**
     * -1 until startForegroundPlayback records the mixer's bpm, and lastBeats likewise.
     */
    public int lastBpm = -1;
    public int lastBeats = -1;
    public final NoisyAudioReceiver noisyReceiver = new NoisyAudioReceiver(this, (byte) 1);

    /**
     * The service cannot be bound; it is only started.
     */
    @Override public final IBinder onBind(Intent intent) { return null; }

    @Override public final void onCreate() {
        super.onCreate();
        // On failure the service stops at once. onStartCommand then finds session null and stops
        // again.
        try {
            session = PlaybackManager.getInstance(this);
            session.playbackService = this;
        } catch (IOException e) {
            stopSelf();
            return;
        }
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "节拍播放", NotificationManager.IMPORTANCE_LOW);
        // The channel is silent, has no vibration and uses low importance, so updates do not
        // disturb the user.
        channel.setSound(null, null);
        channel.enableVibration(false);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName() + ":metronome");
        // Not reference counted, so a single release frees the lock no matter how many acquires
        // came before.
        wakeLock.setReferenceCounted(false);
        mediaSession = new MediaSession(this, "Synco");
        // Tapping brings the existing activity to the top instead of creating a new instance.
        // Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        mediaSession.setSessionActivity(PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        mediaSession.setCallback(new MediaSessionCallback(this));
        mediaSession.setActive(true);
        IntentFilter becomingNoisy = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(noisyReceiver, becomingNoisy, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(noisyReceiver, becomingNoisy);
        receiverRegistered = true;
    }

    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        // Null here means onCreate failed, so there is nothing to play.
        if (session == null || mediaSession == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String action = intent == null ? null : intent.getAction();
        // START and PLAY must reach the foreground first. If promotion fails, playback is already
        // stopped and the command ends here.
        if ((ACTION_START.equals(action) || ACTION_PLAY.equals(action)) && !startForegroundPlayback()) return START_NOT_STICKY;
        if (ACTION_START.equals(action)) {
            // START keeps playing only if the state is both active and playing. Otherwise the
            // service tears itself down.
            if (session.state.isActive() && session.state.isPlaying()) session.startPlayback();
            else stopPlayback();
            session.persistAndRefresh();
        } else if (ACTION_PLAY.equals(action)) {
            session.togglePlayback(1);
        } else if (ACTION_PAUSE.equals(action)) {
            session.togglePlayback(2);
        } else if (ACTION_STOP.equals(action)) {
            session.stopPlayback();
        } else stopPlayback();
        // After any command, a still-linked service whose state is no longer active stops itself.
        if (session.playbackService == this && !session.state.isActive()) stopPlayback();
        // START_NOT_STICKY tells the system not to recreate the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    /**
     * Returns whether the service is now in the foreground. On success it records the play state,
     * bpm and beats shown at promotion.
     */
    public final boolean startForegroundPlayback() {
        try {
            Notification notification = buildNotification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ShaderUtils.promoteToForeground(this, notification);
            else startForeground(NOTIFICATION_ID, notification);
            isForeground = true;
            wasPlaying = session.state.isPlaying();
            MetronomeEngine metronome = session.audioEngine.mixer;
            int bpm;
            // Each mixer field is read under the mixer's monitor, like the other readers in both
            // files.
            synchronized (metronome) {
                bpm = metronome.bpm;
            }
            lastBpm = bpm;
            metronome = session.audioEngine.mixer;
            int beats;
            synchronized (metronome) {
                beats = metronome.beats;
            }
            lastBeats = beats;
            return true;
        } catch (RuntimeException e) {
            session.stopPlayback();
            Toast.makeText(this, "系统暂不允许锁屏播放，请回到首页重试。", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public final void stopPlayback() {
        // Unlinks only if this instance is still registered, so a newer service is not detached.
        if (session != null && session.playbackService == this) session.playbackService = null;
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        if (mediaSession != null) mediaSession.setActive(false);
        // STOP_FOREGROUND_REMOVE removes the notification together with the foreground state, and
        // the explicit cancel covers the case where it was not foreground.
        stopForeground(STOP_FOREGROUND_REMOVE);
        isForeground = false;
        getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        stopSelf();
    }

    /**
     * Also updates the media session's metadata and playback state. The text reads, for example,
     * "120 BPM · 4 拍".
     */
    public final Notification buildNotification() {
        boolean playing = session.state.isPlaying();
        MetronomeEngine metronome = session.audioEngine.mixer;
        int bpm;
        synchronized (metronome) {
            bpm = metronome.bpm;
        }
        metronome = session.audioEngine.mixer;
        int beats;
        synchronized (metronome) {
            beats = metronome.beats;
        }
        mediaSession.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Synco · 切分")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, bpm + " BPM · " + beats + " 拍")
                .build());
        mediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE |
                        PlaybackState.ACTION_STOP | PlaybackState.ACTION_PLAY_PAUSE)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        PlaybackState.PLAYBACK_POSITION_UNKNOWN, playing ? 1f : 0f)
                .build());
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_metronome)
                .setContentTitle("Synco · 切分")
                .setContentText(bpm + " BPM · " + beats + " 拍")
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setOngoing(playing);
        Notification.Action playAction = playing
                ? new Notification.Action.Builder(android.R.drawable.ic_media_pause, "暂停", actionIntent(1, ACTION_PAUSE)).build()
                : new Notification.Action.Builder(android.R.drawable.ic_media_play, "继续", actionIntent(1, ACTION_PLAY)).build();
        // The single play or pause button sits at index 0, which is the action shown in the
        // compact view.
        builder.addAction(playAction)
                .addAction(new Notification.Action.Builder(android.R.drawable.ic_menu_close_clear_cancel, "结束", actionIntent(2, ACTION_STOP)).build())
                .setDeleteIntent(actionIntent(3, ACTION_STOP))
                .setStyle(new Notification.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0));
        return builder.build();
    }

    /**
     * Request codes separate PendingIntents that share an action. FLAG_UPDATE_CURRENT refreshes an
     * existing one instead of creating another.
     */
    public final PendingIntent actionIntent(int request, String action) {
        Intent intent = new Intent(this, PlaybackService.class).setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Resuming has to be allowed to start the service in the foreground.
        return ACTION_PLAY.equals(action)
                ? PendingIntent.getForegroundService(this, request, intent, flags)
                : PendingIntent.getService(this, request, intent, flags);
    }

    @Override public final void onDestroy() {
        if (receiverRegistered) unregisterReceiver(noisyReceiver);
        // Only the registered service tears down shared playback. Phase 3 closes just the audio
        // engine, and any other phase stops playback and cancels the notification.
        if (session != null && session.playbackService == this) {
            session.playbackService = null;
            if (session.state.phase == 3) session.audioEngine.close();
            else {
                session.stopPlayback();
                getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
            }
        }
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        // The session is deactivated before release so it stops receiving media buttons.
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        super.onDestroy();
    }

}
