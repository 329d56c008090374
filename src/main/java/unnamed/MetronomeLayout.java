/*
 * Immutable bundle of two rectangles, an arrangement flag and three heights.
 */
package unnamed;

/**
 * One layout of the metronome screen: the bar block, the tempo block, whether they are stacked
 * or side by side, and the heights of the tempo number and the button row.
 */
public final class MetronomeLayout {
    public final DoubleRect barRect, tempoRect;
    public final boolean second;
    public final double tempoHeight, bottomMargin, trackHeight;

    public MetronomeLayout(DoubleRect barRect, DoubleRect tempoRect, boolean second, double tempoHeight, double bottomMargin, double trackHeight) {
        this.barRect = barRect;
        this.tempoRect = tempoRect;
        this.second = second;
        this.tempoHeight = tempoHeight;
        this.bottomMargin = bottomMargin;
        this.trackHeight = trackHeight;
    }
}
