package unnamed;

public final class FloatBuffer {
    public int size; 
    public float[] values; 
    /**
     * mark starts at -1; the other fields start at zero or null.
     */
    public int mark=-1; 
    public float pivot; 
}
