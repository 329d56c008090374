/*
 * Immutable value for one folding feature, made of its bounds, type and state, whose constructor
 * rejects invalid bounds. Equality needs the exact same class, equal bounds, and the very same
 * type and state objects.
 */
package unnamed;

public final class FoldingFeatureInfo {
    public final RectCompat bounds;
    public final FoldValue type;
    public final FoldValue state;

    public FoldingFeatureInfo(RectCompat bounds, FoldValue type, FoldValue state) {
        this.bounds = bounds;
        this.type = type;
        this.state = state;
// 宽高都为 0 的边界无效
        if (bounds.width() == 0 && bounds.height() == 0) {
            throw new IllegalArgumentException("Bounds must be non zero");
        }
//      边界必须从窗口的左边缘或上边缘开始
        if (bounds.left != 0 && bounds.top != 0) {
            throw new IllegalArgumentException("Bounding rectangle must start at the top or left window edge for folding features");
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        Class cls = null;
        if (obj != null)
            cls = obj.getClass();
        if (!FoldingFeatureInfo.class.equals(cls))
            return false;
        FoldingFeatureInfo other = (FoldingFeatureInfo) obj;
        if (!bounds.equals(other.bounds))
            return false;
        if (type != other.type)
            return false;
        return state == other.state;
    }

    public final int hashCode() {
        // Combines the three fields with the usual multiplier 31, in the same order that equals
        // compares them.
        return (bounds.hashCode() * 31 + type.hashCode()) * 31 + state.hashCode();
    }

    public final String toString() {
        return new StringBuilder(FoldingFeatureInfo.class.getSimpleName()).append(" { ").append(bounds).append(", type=").append(type).append(", state=").append(state).append(" }").toString();
    }
}
