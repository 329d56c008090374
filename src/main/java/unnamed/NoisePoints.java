/*
 * Produces points in the unit square that trace a looping path over time t, where each whole
 * number of t is one beat. samplePoint either bends a noise-driven curve between random edge
 * anchors (pattern 1) or follows Bezier segments between fixed beat points (other patterns).
 * hashNoise gives a repeatable value per seed, cycle and channel, and valueNoise smooths it across
 * whole positions. Each use reads its own channel number (100 to 102), so each draws an
 * independent stream, and equal arguments always give the same point.
 */
package unnamed;

public abstract class NoisePoints {
    public static final Point2D[] PAIR_POINTS = {new Point2D(0.10, 0.50), new Point2D(0.90, 0.50)};

    public static final Point2D[] TRIANGLE_POINTS = {new Point2D(0.16, 0.84), new Point2D(0.84, 0.84), new Point2D(0.50, 0.14)};

    public static final Point2D[] QUAD_POINTS = {new Point2D(0.50, 0.88), new Point2D(0.12, 0.50), new Point2D(0.88, 0.50), new Point2D(0.50, 0.12)};

    /**
     * Each pair is the two cubic control points for one segment, chosen by the index of the
     * segment's start point.
     */
    public static final Point2D[][] GROUPS_3 = {{new Point2D(0.35, 0.71), new Point2D(0.66, 0.70)}, {new Point2D(0.67, 0.64), new Point2D(0.54, 0.35)}, {new Point2D(0.47, 0.43), new Point2D(0.31, 0.74)}};

    public static final Point2D[][] GROUPS_4 = {{new Point2D(0.43, 0.65), new Point2D(0.27, 0.53)}, {new Point2D(0.32, 0.48), new Point2D(0.70, 0.48)}, {new Point2D(0.66, 0.43), new Point2D(0.53, 0.37)}, {new Point2D(0.44, 0.32), new Point2D(0.53, 0.79)}};

    public static final Point2D[] PATTERN_A = {TRIANGLE_POINTS[0], TRIANGLE_POINTS[1], TRIANGLE_POINTS[2], TRIANGLE_POINTS[0], TRIANGLE_POINTS[1]};

    public static final Point2D[] PATTERN_B = {TRIANGLE_POINTS[0], TRIANGLE_POINTS[1], TRIANGLE_POINTS[0], TRIANGLE_POINTS[1], TRIANGLE_POINTS[2]};

    public static final Point2D[] PATTERN_C = {TRIANGLE_POINTS[0], TRIANGLE_POINTS[1], TRIANGLE_POINTS[2], TRIANGLE_POINTS[0], TRIANGLE_POINTS[1], TRIANGLE_POINTS[2]};

    // Deterministic pseudo-random value in [-1, 1] from a 64-bit mix of the inputs
    public static double hashNoise(long seed, long cycle, int channel) {
        long z = seed + cycle * -7046029254386353131L + channel * -3335678366873096957L;
        z = (z ^ z >>> 30) * -4658895280553007687L;
        z = (z ^ z >>> 27) * -7723592293110705685L;
        z = z ^ z >>> 31;
        // The top 53 bits are divided by their maximum, 2^53-1, giving [0, 1], which is then
        // mapped to [-1, 1].
        long fraction = z >>> 11;
        return (fraction / 9007199254740991.0) * 2.0 - 1.0;
    }

    // Smoothly interpolated noise between neighbouring integer positions
    public static double valueNoise(long seed, double x, int channel) {
        long left = (long) Math.floor(x);
        double weight = x - Math.floor(x);
        double a = hashNoise(seed, left, channel);
        double b = hashNoise(seed, left + 1L, channel);
        // Quintic smoothstep 6w^5-15w^4+10w^3, which gives a at w=0, b at w=1 and zero slope at
        // both ends; w=0.5 lands exactly halfway.
        return a + (b - a) * ((weight * (weight * weight) * (weight * (weight * 6.0 - 15.0) + 10.0)));
    }

    public static Point2D samplePoint(double t, int pattern, boolean accentOnThird, long seed) {
        double start = Math.floor(t);
        double raw = t - start;

        if (pattern == 1) {
            Point2D first = anchorPoint(start, seed);
            double fy = first.y;
            double fx = first.x;
            Point2D second = anchorPoint(start + 1.0, seed);
            double sy = second.y;
            double sx = second.x;
            // 6.283185307179586 is 2π, so the warp is zero at each beat; for example raw=0.25
            // gives u=0.33, and u keeps rising because its slope never drops below about 0.5.
            double u = raw + Math.sin(raw * 6.283185307179586) * 0.08;
            // The offset lies in [-0.12, 0.12] and moves the midpoint control diagonally, x up and
            // y down.
            double offset = valueNoise(seed, start, 102) * 0.12;
            double cx = (fx + sx) / 2.0 + offset;
            double cy = (fy + sy) / 2.0 - offset;
            cx = Math.max(0.12, Math.min(0.88, cx));
            cy = Math.max(0.12, Math.min(0.88, cy));
            double span = 1.0 - u;
            // Quadratic Bezier between the two anchors
            return new Point2D(sx * (u * u) + (span * 2.0 * u * cx + fx * (span * span)), (u * u) * sy + (span * 2.0 * u * cy + (span * span) * fy));
        }

        // Patterns 2 to 4 loop over 2, 3 or 4 points, pattern 5 over five triangle points and any
        // other value over six.
        Point2D[] loop = pattern == 2 ? PAIR_POINTS : pattern == 3 ? TRIANGLE_POINTS : pattern == 4 ? QUAD_POINTS : pattern == 5 ? (accentOnThird ? PATTERN_B : PATTERN_A) : PATTERN_C;
        // floorMod keeps the index non-negative for negative t, so t=-0.5 on the triangle gives
        // index 2.
        int index = Math.floorMod((int) start, loop.length);

        if (raw == 0.0) {
            return loop[index];
        }
        // At whole t the cosine puts x at 0.1 or 0.9 and the sine terms vanish, so the arc meets
        // PAIR_POINTS exactly, dipping y by up to 0.085 between them.
        if (pattern == 2) {
            double phase = Math.PI * t;
            double px = 0.5 - Math.cos(phase) * 0.40;
            double py = 0.5 - Math.pow(Math.sin(phase), 2.0) * 0.085 + Math.sin(t * 6.283185307179586) * 0.04;
            return new Point2D(px, py);
        }

        // Blends 35% smoothstep with 65% linear, so it runs from 0 to 1 and raw=0.5 stays 0.5.
        double eased = (3.0 - raw * 2.0) * (raw * raw) * 0.35 + 0.65 * raw;
        double progress = raw;
        Point2D[] group;

        if (pattern == 5) {
            // The two smile segments start at the repeated T0 and T1 pair: index 0 in PATTERN_B
            // and 3 in PATTERN_A.
            int firstSmile = accentOnThird ? 0 : 3;
            if (index >= firstSmile && index < firstSmile + 2) {
                double phrase = Math.floor(t / 5.0);
                // local = index - firstSmile + raw, in [0, 2); x is 0.16 at local 0 and 2 and 0.84
                // at 1, matching the triangle's lower corners.
                double local = t - phrase * 5.0 - firstSmile;
                double phase = Math.PI * local;
                double px = 0.5 - Math.cos(phase) * 0.34;
                double py = 0.84 - Math.pow(Math.sin(phase), 2.0) * 0.085 + Math.sin(local * 6.283185307179586) * 0.04;
                return new Point2D(px, py);
            }
            // The three remaining indices map onto GROUPS_3[0..2], and progress here stays linear.
            group = GROUPS_3[accentOnThird ? index - 2 : index];
        } else {
            group = pattern == 4 ? GROUPS_4[index] : GROUPS_3[index % 3];
            progress = eased;
        }

        Point2D startPoint = loop[index];
        Point2D endPoint = loop[(index + 1) % loop.length];
        Point2D control1 = group[0];
        Point2D control2 = group[1];
        // Cubic Bezier from startPoint to endPoint through the two control points
        double low = 1.0 - progress;
        double lowCubed = low * low * low;
        double tripleLow = 3.0 * low;
        double weight1 = low * tripleLow * progress;
        double weight2 = tripleLow * progress * progress;
        double progressCubed = progress * progress * progress;
        return new Point2D(
                endPoint.x * progressCubed + (control2.x * weight2 + (control1.x * weight1 + startPoint.x * lowCubed)),
                progressCubed * endPoint.y + (weight2 * control2.y + (weight1 * control1.y + lowCubed * startPoint.y)));
    }

    public static Point2D anchorPoint(double index, long seed) {
        // x sits at an edge by noise sign, and y falls in [0.17, 0.83].
        double x = valueNoise(seed, index, 100) >= 0.0 ? 0.93 : 0.07;
        double y = 0.5 + valueNoise(seed, index, 101) * 0.33;
        // Odd indices swap the coordinates, so successive anchors alternate between side edges and
        // top/bottom edges.
        return ((long) index & 1L) == 0L ? new Point2D(x, y) : new Point2D(y, x);
    }
}
