/*
 * Immutable triple of beat, tempo and a validity flag.
 */
package unnamed;

/**
 * A beat position read from the sync ring. bpm stays positive even when valid is false.
 */
public final class PlaybackPosition {
    public final double beat;
    public final double bpm;
    public final boolean valid;

    public PlaybackPosition(double beat, double bpm, boolean valid) {
        this.beat = beat;
        this.bpm = bpm;
        this.valid = valid;
    }
}
