/*
 * Mutable per-voice mixing record holding a sample buffer, a read position, a gain and a fade
 * frame count.
 */
package unnamed;

public final class Voice {
    public int position; 
    public float[] samples; 
    /**
     * mark starts at -1; the other fields start at zero or null.
     */
    public int fadeFrames=-1; 
    public float gain; 
}
