package unnamed;

import java.lang.reflect.Array;

public final class SpectrumBuffers {
    public final double[][] spectra;
    public final double[][] kernels;
    public final double[] samples;
    public final double[] coefficients;

    /**
     * Sizes are fixed here; callers must stay within 193x10, 5x772, 40 and 32.
     */
    public SpectrumBuffers() {
        super();
        this.spectra = ((double[][])Array.newInstance(Double.TYPE, new int[]{193, 10}));
        this.kernels = ((double[][])Array.newInstance(Double.TYPE, new int[]{5, 772}));
        this.samples = new double[40];
        this.coefficients = new double[32];
    }
}
