/*
 * Copies a Rect's four edges into final fields, so later changes to that Rect do not affect this
 * copy, and compares by those edges.
 */
package unnamed;

import android.graphics.Rect;

/**
 * Immutable rectangle with value equality.
 */
public final class RectCompat {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public RectCompat(Rect rect) {
        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
    }

    public final int width() {
        // Width and height are edge differences, so an inverted rect gives a negative value.
        return right - left;
    }

    public final int height() {
        return bottom - top;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RectCompat)) return false;
        RectCompat rect = (RectCompat) other;
        return left == rect.left && top == rect.top && right == rect.right && bottom == rect.bottom;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31 multiplier over the same four edges that equals compares, so equal
        // rects hash equally.
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }

    @Override
    public final String toString() {
        // Example: edges 0, 0, 10, 20 print as RectCompat { [0,0,10,20] }.
        return "RectCompat { [" + left + ',' + top + ',' + right + ',' + bottom + "] }";
    }
}
