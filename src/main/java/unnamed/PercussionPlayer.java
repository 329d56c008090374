/*
 * Plays metronome percussion through a low-latency 48 kHz mono float AudioTrack that a background
 * thread feeds. At construction, six samples are decoded from 16-bit PCM assets into the
 * MetronomeEngine mixer. start requests audio focus, builds the track, resets the shared SyncState
 * and playback counters, then launches a PlaybackRunnable tagged with a fresh generation. close
 * silences the mixer, bumps the generation, stops the track, waits briefly for the thread and
 * drops focus. Both methods synchronize on this player, and start calls close before building
 * anything, so a restart begins from a reset state.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTimestamp;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public final class PercussionPlayer implements AutoCloseable {
    public AudioFocusRequest focusRequest;
    /**
     * Incremented by both close and start; each playback thread receives the value current when it
     * starts, so any later increment leaves that thread holding an outdated value.
     */
    public volatile long generation;
    public final AudioManager audioManager;
    public final MetronomeEngine mixer;
    public volatile boolean running;
    public final ScheduledTask stopTask;
    public final SyncState sync = new SyncState();
    public final AudioTimestamp timestamp = new AudioTimestamp();
    public AudioTrack track;
    public Thread thread;
    /**
     * Asset base names in mixer order: index i loads samples/<name>.pcm into samples[i].
     */
    public static final String[] SAMPLE_NAMES = {"Wood", "Click", "Bell", "Drum", "Clave", "Pulse"};
    public long wrapOffset;
    public long lastRawFrame;
    public volatile long playbackFrame;

    public PercussionPlayer(Context context, ScheduledTask scheduledTask) throws IOException {
        this.stopTask = scheduledTask;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float[][] samples = new float[6][];
        for (int i = 0; i < 6; i++) {
            InputStream stream = context.getAssets().open("samples/" + SAMPLE_NAMES[i] + ".pcm");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = stream.read(buffer);
                    if (read == -1) {
                        break;
                    } else {
                        out.write(buffer, 0, read);
                    }
                }
                byte[] bytes = out.toByteArray();
                // Each sample needs at least one whole 16-bit value; an empty or odd-length asset
                // aborts the constructor with IOException.
                if (bytes.length == 0 || bytes.length % 2 != 0) {
                    throw new IOException("Invalid percussion sample");
                }
                // 16-bit little-endian PCM, scaled to floats
                ShortBuffer shorts = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                samples[i] = new float[shorts.remaining()];
                for (int j = 0; j < samples[i].length; j++) {
                    // Dividing by 32768 maps shorts into [-1, 1): 16384 becomes 0.5 and -32768
                    // becomes -1.0.
                    samples[i][j] = shorts.get() / 32768.0f;
                }
            } catch (Throwable failure) {
                try {
                    stream.close();
                } catch (Throwable closeFailure) {
                    failure.addSuppressed(closeFailure);
                }
                throw failure;
            }
            stream.close();
        }
        this.mixer = new MetronomeEngine(samples);
    }

    @Override
    public synchronized void close() {
        MetronomeEngine metronomeEngine = this.mixer;
        // Mixer fields are changed under the mixer's own lock, and before the track is stopped.
        synchronized (metronomeEngine) {
            metronomeEngine.running = false;
            metronomeEngine.pendingStart = false;
            metronomeEngine.level = 0.0f;
            for (Voice voice : metronomeEngine.voices) {
                if (voice.gain > 0.0f) {
                    int mark = voice.fadeFrames;
                    // Voices still sounding keep at most 192 fade frames: 500 becomes 192, 50
                    // stays 50, and a negative value is replaced by 192.
                    voice.fadeFrames = mark >= 0 ? Math.min(mark, 192) : 192;
                }
            }
        }
        this.running = false;
        this.generation++;
        AudioTrack audioTrack = this.track;
        Thread thread = this.thread;
        // Fields are cleared first, so a later start finds no track or thread left over.
        this.track = null;
        this.thread = null;
        if (audioTrack != null) {
            try {
                // Pause then flush drops queued audio before stop; an IllegalStateException from a
                // track in the wrong state is ignored.
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.stop();
            } catch (IllegalStateException unused) {
            }
        }
        // The current thread is never joined to itself; other threads get at most 600 ms, and an
        // interrupt during the wait is restored on the caller's interrupt flag.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(600L);
            } catch (InterruptedException unused2) {
                Thread.currentThread().interrupt();
            }
        }
        // The track is released here only when no playback thread existed; when there was a
        // thread, close leaves the release undone.
        if (audioTrack != null && thread == null) {
            audioTrack.release();
        }
        AudioFocusRequest audioFocusRequest = this.focusRequest;
        if (audioFocusRequest != null) {
            this.audioManager.abandonAudioFocusRequest(audioFocusRequest);
            this.focusRequest = null;
        }
    }

    /**
     * Returns true when playback is running, and false when focus is refused or the track cannot
     * be set up.
     */
    public synchronized boolean start() {
        if (this.running) {
            return true;
        }
        // Clears any leftover track, thread and focus request before new ones are built.
        close();
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attributes).setWillPauseWhenDucked(true).setOnAudioFocusChangeListener(new FocusListener(this)).build();
        this.focusRequest = request;
        // On refusal the request stays stored, so the next close abandons it.
        if (this.audioManager.requestAudioFocus(request) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        try {
            int minBufferSize = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_FLOAT);
            // The buffer is at least 2048 bytes, which is 512 mono float frames or about 10.7 ms
            // at 48000 Hz; a larger platform minimum takes precedence.
            this.track = new AudioTrack.Builder().setAudioAttributes(attributes).setAudioFormat(new AudioFormat.Builder().setSampleRate(48000).setEncoding(AudioFormat.ENCODING_PCM_FLOAT).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()).setTransferMode(AudioTrack.MODE_STREAM).setBufferSizeInBytes(Math.max(2048, minBufferSize)).setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY).build();
            if (this.track.getState() != AudioTrack.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioTrack unavailable");
            }
            SyncState syncState = this.sync;
            // The read and write indices and the frame position are reset under the SyncState lock
            // before the thread starts.
            synchronized (syncState) {
                syncState.readIndex = 0;
                syncState.writeIndex = 0;
                syncState.framePosition = 0L;
            }
            this.wrapOffset = 0L;
            this.lastRawFrame = 0L;
            this.playbackFrame = 0L;
            // running is set before play and before the thread starts; the new thread receives
            // this track and the new generation value.
            this.running = true;
            this.track.play();
            AudioTrack audioTrack = this.track;
            long newGeneration = this.generation + 1;
            this.generation = newGeneration;
            this.thread = new Thread(new PlaybackRunnable(this, audioTrack, newGeneration), "SyncoAudio");
            this.thread.start();
            return true;
        } catch (RuntimeException unused) {
            AudioTrack audioTrack = this.track;
            if (audioTrack != null) {
                audioTrack.release();
                this.track = null;
            }
            this.running = false;
            this.audioManager.abandonAudioFocusRequest(this.focusRequest);
            return false;
        }
    }
}
