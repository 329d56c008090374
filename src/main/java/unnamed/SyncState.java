/*
 * Both methods lock the instance, so a reader never sees a slot with only some of its three arrays
 * written.
 */
package unnamed;

/**
 * Ring of (frame, beat, bpm) entries, one per rendered block, so the view can map a played frame
 * back to a beat position. Indices only grow; entry i lives at slot i & 511.
 */
public final class SyncState {
    public int readIndex, writeIndex;
    /**
     * Frame index of the next block to render.
     */
    public long framePosition;
    public final long[] frames = new long[512];
    public final double[] beats = new double[512];
    public final double[] bpms = new double[512];

    public synchronized void push(long frame, double beat, double bpm) {
        int slot = writeIndex++ & 511;
        frames[slot] = frame;
        beats[slot] = beat;
        bpms[slot] = bpm;
        // Keeps at most 512 live entries. Once writeIndex runs more than 512 ahead, readIndex
        // moves up so the overwritten oldest slot is no longer read.
        if (writeIndex - readIndex > 512) readIndex = writeIndex - 512;
    }

    public synchronized PlaybackPosition positionAt(double frame, long epoch) {
        // With no entries the tempo falls back to 80; otherwise it is the newest entry's tempo.
        double bpm = writeIndex == readIndex ? 80 : bpms[(writeIndex - 1) & 511];
        if (frame >= epoch) {
            // The newest entry at or before the frame, extrapolated at its tempo.
            for (int i = writeIndex - 1; i >= readIndex; i--) {
                int slot = i & 511;
                if (frames[slot] <= frame) {
                    // Frames run at 48000 a second. An entry at frame 0, beat 2, 120 bpm queried
                    // at frame 24000 gives 2 + 0.5 * 120 / 60 = 3 beats.
                    return new PlaybackPosition(beats[slot] + (frame - frames[slot]) / 48000.0 * bpms[slot] / 60.0, bpms[slot], true);
                }
            }
        }
        // Before the epoch, or with no entry at or before the frame, the result is beat 0 with the
        // flag false.
        return new PlaybackPosition(0, bpm, false);
    }
}
