/*
 * configure() clamps the settings that tick() later reads. render() is called once per audio
 * block: it turns a pending start into the running state and advances the beat position sample by
 * sample. It fires tick() whenever the position reaches nextTick, and it mixes four reusable
 * voices plus an optional one-shot click into the output.
 */
package unnamed;

/**
 * The mixer: renders ticks of the six tone tables at 48 kHz into float blocks. Every field is
 * guarded by this instance's monitor.
 */
public final class MetronomeEngine {
    /**
     * Indexed by tone, which configure() wraps into 0 to 5.
     */
    public final float[][] table;
    public final Voice[] voices = {new Voice(), new Voice(), new Voice(), new Voice()};
    /**
     * accents holds one bit per beat, bit 0 for the first beat of the bar.
     */
    public int bpm = 80, beats = 1, division = 1, tone, accents;
    /**
     * Beats since start; never wraps.
     */
    public double position, elapsed;
    /**
     * Tempo that the position actually advances at; it stays 80 until the first tick.
     */
    public int activeBpm = 80;
    public boolean running, pendingStart, stopRequested, reconfigured, ready;
    public long generation, anchorFrame;
    public float gain, level, clickGain;
    /**
     * -1 means no click is playing.
     */
    public int clickFrame = -1;
    /**
     * Position of the next tick, in beats.
     */
    public double nextTick;

    public MetronomeEngine(float[][] samples) {
        this.table = samples;
    }

    public synchronized void configure(int bpm, int beats, int division, int tone, int accents) {
        // Example: configure(300, 8, 0, -1, 0xFF) stores bpm 240, beats 6, division 1, tone 5 and
        // accents 0x3F.
        this.bpm = Math.max(30, Math.min(240, bpm));
        this.beats = Math.max(1, Math.min(6, beats));
        this.division = Math.max(1, Math.min(4, division));
        this.tone = Math.floorMod(tone, 6);
        // Uses the clamped beats just stored, which is why beats is set first; bits past the bar
        // length are dropped.
        this.accents = accents & ((1 << this.beats) - 1);
    }

    public synchronized boolean isRunning() {
        // A start that has been requested but not yet taken by render() already counts as running.
        return running || pendingStart;
    }

    public synchronized void render(float[] out, int n, long firstFrame, SyncState sync) {
        // A pending start is taken at the next block, anchored at its first frame. nextTick 0
        // fires a tick on the first sample, since position only grows from 0.
        if (pendingStart) {
            pendingStart = false;
            running = ready = true;
            anchorFrame = firstFrame;
            level = 1;
            nextTick = 0;
        } else if (!running) {
            ready = false;
        }
        // The block's start frame, beat position and tempo are published before the block is
        // rendered.
        if (running) sync.push(firstFrame, position, activeBpm);
        for (int i = 0; i < n; i++) {
            if (running) {
                if (position >= nextTick) tick();
                // Example: at 120 bpm each sample adds 120/60/48000, about 0.0000417 beats, so one
                // beat takes 24000 samples.
                position += activeBpm / 60.0 / 48000.0;
                elapsed += 1 / 48000.0;
            }
            // One-pole ramp with a time constant of 1 ms, settled within about 5 ms.
            gain += (level - gain) * 0.02f;
            float sum = 0;
            for (Voice voice : voices) {
                // Silent or empty voices are skipped; a voice past the end of its samples is
                // silenced, so tick() can reuse it.
                if (voice.gain <= 0 || voice.samples == null) continue;
                if (voice.position >= voice.samples.length) {
                    voice.gain = 0;
                    continue;
                }
                // While fading, the factor fadeFrames/192 falls linearly from 1 to 0; a fadeFrames
                // of -1 means no fade.
                sum += voice.samples[voice.position++] * voice.gain * (voice.fadeFrames >= 0 ? voice.fadeFrames / 192f : 1);
                if (voice.fadeFrames >= 0 && --voice.fadeFrames <= 0) voice.gain = 0;
            }
            // A preview played while stopped is heard at full gain.
            if (running) sum *= gain;
            if (clickFrame >= 0) {
                float[] click = table[tone];
                // The click lasts at most 960 frames, 20 ms at 48 kHz, fading linearly to zero
                // over them.
                if (clickFrame < click.length && clickFrame < 960) {
                    sum += click[clickFrame] * clickGain * (1 - clickFrame / 960f);
                    clickFrame++;
                } else {
                    clickFrame = -1;
                }
            }
            // Clamped to [-1, 1] because the voices, the click and the gains can add up past full
            // scale.
            out[i] = Math.max(-1, Math.min(1, sum));
        }
    }

    /**
     * Starts a voice for the tick just reached: full gain on an accented beat, 0.6 on another beat,
     * 0.4 between beats. Sounding voices fade out over 192 frames.
     */
    public void tick() {
        // bpm is latched here, so a tempo change takes effect at a tick boundary.
        activeBpm = bpm;
        // The grid step just reached; the small offset absorbs rounding in position.
        int step = (int) Math.floor(position * division + 1e-6);
        int beat = (int) Math.floor(position);
        // Example: with division 2, beats 4 and accents 0b0001, step 0 is accented beat 0 (gain
        // 1), step 4 is beat 2 (0.6) and step 5 falls between beats (0.4).
        float tickGain = step % division != 0 ? 0.4f : ((accents >> (beat % beats)) & 1) != 0 ? 1 : 0.6f;
        // The last silent voice wins; if every voice sounds, the one with the fewest fade frames
        // left is reused.
        Voice free = voices[0];
        for (Voice voice : voices) {
            if (voice.gain > 0) {
                // A sounding voice starts a 192-frame fade, 4 ms at 48 kHz; a voice already closer
                // to silence keeps its shorter count.
                voice.fadeFrames = voice.fadeFrames >= 0 ? Math.min(voice.fadeFrames, 192) : 192;
                if (free.gain > 0 && voice.fadeFrames < free.fadeFrames) free = voice;
            } else {
                free = voice;
            }
        }
        free.samples = table[tone];
        free.position = 0;
        free.gain = tickGain;
        free.fadeFrames = -1;
        // Example: with division 4, step 6 puts the next tick at 7/4 = 1.75 beats.
        nextTick = (step + 1) / (double) division;
    }
}
