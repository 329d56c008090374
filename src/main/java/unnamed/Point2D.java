/*
 * Immutable pair of double coordinates.
 */
package unnamed;

public final class Point2D {
    public final double x, y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
