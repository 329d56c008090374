/*
 * Preallocates zero-filled double arrays of fixed sizes: 193×10 spectra, 5×772 kernels, 40 samples
 * and 32 coefficients.
 */
package unnamed;

public final class SpectrumBuffers {
    public final double[][] spectra;
    public final double[][] kernels;
    public final double[] samples;
    public final double[] coefficients;

    public SpectrumBuffers() {
        super();
        this.spectra = new double[193][10];
        this.kernels = new double[5][772];
        this.samples = new double[40];
        this.coefficients = new double[32];
    }
}
