/*
 * Wraps a list of display features as a value type. Equality and hash code come from the list
 * alone, so two instances with equal lists compare equal. toString joins the list between fixed
 * prefix and suffix strings.
 */
package unnamed;

import java.util.List;

public final class WindowLayoutData {
    public final List features;

    public WindowLayoutData(List features) {
        this.features = features;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || !WindowLayoutData.class.equals(other.getClass())) return false;
        WindowLayoutData layoutInfo = (WindowLayoutData) other;
        return this.features.equals(layoutInfo.features);
    }

    @Override
    public final int hashCode() {
        return features.hashCode();
    }

    @Override
    public final String toString() {
        return ListJoiner.joinToString(features, "WindowLayoutInfo{ DisplayFeatures[", "] }", null, 56);
    }
}
