/*
 * Holds five double settings as an immutable value with field-by-field equality, a matching hash
 * and a labelled text form.
 */
package unnamed;

public final class GlowParams extends BaseParams {
    public final double intensity;
    public final double sustain;
    public final double offsetScale;
    public final double widthScale;
    public final double heightScale;

    public GlowParams(double intensity, double sustain, double offsetScale, double widthScale, double heightScale) {
        this.intensity = intensity;
        this.sustain = sustain;
        this.offsetScale = offsetScale;
        this.widthScale = widthScale;
        this.heightScale = heightScale;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof GlowParams) {
            GlowParams params = (GlowParams) other;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches Double.hashCode, so equal objects always hash alike.
            return Double.compare(intensity, params.intensity) == 0 && Double.compare(sustain, params.sustain) == 0
                && Double.compare(offsetScale, params.offsetScale) == 0
                && Double.compare(widthScale, params.widthScale) == 0
                && Double.compare(heightScale, params.heightScale) == 0;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the five field hashes in field order with multiplier 31, so swapping two values
        // normally changes the result.
        int result = Double.hashCode(intensity);
        result = result * 31 + Double.hashCode(sustain);
        result = result * 31 + Double.hashCode(offsetScale);
        result = result * 31 + Double.hashCode(widthScale);
        result = result * 31 + Double.hashCode(heightScale);
        return result;
    }

    /**
     * Returns a string representation of the object.
     */
    @Override
    public final String toString() {
        // The labels are split from this fixed string and paired by position with valueArray,
        // giving for example GlowParams[a=1.0, b=0.5, c=0.0, d=1.0, e=1.0].
        String name = "a;b;c;d;e";
        String[] values = name.length() == 0 ? new String[0] : name.split(";");
        Object[] valueArray = {intensity, sustain, offsetScale, widthScale, heightScale};

        StringBuilder sb = new StringBuilder(GlowParams.class.getSimpleName());
        sb.append("[");
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i]).append("=").append(valueArray[i]);
            // No separator follows the last pair.
            if (i != values.length - 1) {
                sb.append(", ");
            }
        }
        return sb.append("]").toString();
    }
}
