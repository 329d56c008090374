package unnamed;

/**
 * The mixer: renders ticks of the six tone tables at 48 kHz into float blocks. Every field is
 * guarded by this instance's monitor.
 */
public final class MetronomeEngine {
    public final float[][] table;
    public final FloatBuffer[] voices = {new FloatBuffer(), new FloatBuffer(), new FloatBuffer(), new FloatBuffer()};
    public int bpm = 80, beats = 1, division = 1, tone, accents;
    /**
     * Beats since start; never wraps.
     */
    public double position, elapsed;
    public int activeBpm = 80;
    public boolean running, pendingStart, stopRequested, reconfigured, ready;
    public long generation, anchorFrame;
    public float gain, level, clickGain;
    public int clickFrame = -1;
    /**
     * Position of the next tick, in beats.
     */
    public double nextTick;

    public MetronomeEngine(float[][] samples) {
        this.table = samples;
    }

    public synchronized void configure(int bpm, int beats, int division, int tone, int accents) {
        this.bpm = Math.max(30, Math.min(240, bpm));
        this.beats = Math.max(1, Math.min(6, beats));
        this.division = Math.max(1, Math.min(4, division));
        this.tone = Math.floorMod(tone, 6);
        this.accents = accents & ((1 << this.beats) - 1);
    }

    public synchronized boolean isRunning() {
        return running || pendingStart;
    }

    public synchronized void render(float[] out, int n, long firstFrame, SyncState sync) {
        if (pendingStart) {
            pendingStart = false;
            running = ready = true;
            anchorFrame = firstFrame;
            level = 1;
            nextTick = 0;
        } else if (!running) {
            ready = false;
        }
        if (running) sync.push(firstFrame, position, activeBpm);
        for (int i = 0; i < n; i++) {
            if (running) {
                if (position >= nextTick) tick();
                position += activeBpm / 60.0 / 48000.0;
                elapsed += 1 / 48000.0;
            }
            // One-pole ramp with a time constant of 1 ms, settled within about 5 ms.
            gain += (level - gain) * 0.02f;
            float sum = 0;
            for (FloatBuffer voice : voices) {
                if (voice.pivot <= 0 || voice.values == null) continue;
                if (voice.size >= voice.values.length) {
                    voice.pivot = 0;
                    continue;
                }
                sum += voice.values[voice.size++] * voice.pivot * (voice.mark >= 0 ? voice.mark / 192f : 1);
                if (voice.mark >= 0 && --voice.mark <= 0) voice.pivot = 0;
            }
            // A preview played while stopped is heard at full gain.
            if (running) sum *= gain;
            if (clickFrame >= 0) {
                float[] click = table[tone];
                if (clickFrame < click.length && clickFrame < 960) {
                    sum += click[clickFrame] * clickGain * (1 - clickFrame / 960f);
                    clickFrame++;
                } else {
                    clickFrame = -1;
                }
            }
            out[i] = Math.max(-1, Math.min(1, sum));
        }
    }

    /**
     * Starts a voice for the tick just reached: full gain on an accented beat, 0.6 on another beat,
     * 0.4 between beats. Sounding voices fade out over 192 frames.
     */
    public void tick() {
        activeBpm = bpm;
        // The grid step just reached; the small offset absorbs rounding in position.
        int step = (int) Math.floor(position * division + 1e-6);
        int beat = (int) Math.floor(position);
        float tickGain = step % division != 0 ? 0.4f : ((accents >> (beat % beats)) & 1) != 0 ? 1 : 0.6f;
        FloatBuffer free = voices[0];
        for (FloatBuffer voice : voices) {
            if (voice.pivot > 0) {
                voice.mark = voice.mark >= 0 ? Math.min(voice.mark, 192) : 192;
                if (free.pivot > 0 && voice.mark < free.mark) free = voice;
            } else {
                free = voice;
            }
        }
        free.values = table[tone];
        free.size = 0;
        free.pivot = tickGain;
        free.mark = -1;
        nextTick = (step + 1) / (double) division;
    }
}
