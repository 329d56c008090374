/*
 * Immutable rectangle in doubles. Width and height are zero or negative for empty or inverted
 * rects, which freeSlots filters out.
 */
package unnamed;

public final class DoubleRect {
    public final double left, top, right, bottom;

    public DoubleRect(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final double width() {
        return right - left;
    }

    public final double height() {
        return bottom - top;
    }
}
