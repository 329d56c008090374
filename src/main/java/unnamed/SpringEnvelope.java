/*
 * Animates one value toward endValue and reports whether it is still moving. advance reads phase,
 * start, startNanos, amplitude, curvature, target and endValue but does not set them, so they must
 * be in place before it is called each frame with the current time in nanoseconds; phase 0 means
 * idle. In phases other than 2 the value follows an exponential ramp from start, bounces back off
 * 0 or 1890 when target lies outside that range, and ends with an eased snap to endValue.
 */
package unnamed;

public final class SpringEnvelope {
    private static final double RING_WIDTH_MAX = 1890.0;
    private static final double RING_WIDTH_STEP = 9.0;
    private static final int RING_BUCKET_OFFSET = 30;
    private static final double RING_SETTLE_SECONDS = 0.18;
    private static final double RING_RAMP_TAU = 0.49949983316645474;
    private static final double RING_SPEED_CAP = 1300.0;
    private static final double RING_REST_MARGIN = 4.0;

    public byte phase;
    public long startNanos;
    public double start;
    public double amplitude;
    public double curvature;
    public double endValue;
    public double target;
    public double value;
    public double dragValue;
    public double trackWidth;

    public static int toBucket(double value) {
        // Clamps to 0..1890, divides by 9, rounds and adds 30, so results run from 30 to 240; 100
        // gives 11 plus 30, that is 41.
        return (int) Math.round(Math.max(0, Math.min(RING_WIDTH_MAX, value)) / RING_WIDTH_STEP) + RING_BUCKET_OFFSET;
    }

    // Phase 2 eases straight to endValue; any other active phase ramps out, stops at the range edges, then eases to endValue.
    public final boolean advance(long now) {
        if (phase == 0) return false;
        // A now earlier than startNanos is treated as zero elapsed time.
        double elapsed = Math.max(0, (now - startNanos) / 1e9);
        if (phase == 2) {
            double progress = Math.min(1, elapsed / RING_SETTLE_SECONDS);
            // Smoothstep 3p^2 - 2p^3: at 0.09 s progress is 0.5 and the value is halfway.
            value = start + (endValue - start) * ((3 - 2 * progress) * (progress * progress));
            if (progress == 1) {
                value = endValue;
                phase = 0;
            }
            return true;
        }

        double limit = target < 0 ? 0 : target > RING_WIDTH_MAX ? RING_WIDTH_MAX : Double.NaN;
        if (!Double.isNaN(limit)) {
            // Inverts the ramp formula below to find when the value reaches the limit; if it never
            // does, the log gives NaN or infinity, the comparison is false and the plain ramp
            // runs.
            double pastLimitTime = -RING_RAMP_TAU
                * Math.log(1 - (limit - start) / (amplitude * RING_RAMP_TAU));
            if (elapsed >= pastLimitTime) {
                double pastLimitElapsed = elapsed - pastLimitTime;
                double velocity = Math.copySign(
                    Math.min(RING_SPEED_CAP, Math.abs(Math.exp(-pastLimitTime / RING_RAMP_TAU) * amplitude)),
                    amplitude) * pastLimitElapsed;
                // The speed at the crossing, capped at 1300 and signed like amplitude, drives a
                // bump past the limit that decays by exp(-18t) back to it; after 0.7 s the value
                // is pinned to the limit.
                value = Math.exp(-18.0 * pastLimitElapsed) * velocity + limit;
                if (pastLimitElapsed >= 0.7) {
                    value = limit;
                    phase = 0;
                }
                return true;
            }
        }

        // The ramp runs until its speed, amplitude times exp(-t/tau), falls to 4; after that a
        // 0.18 s smoothstep carries the value to endValue.
        double rampDuration = RING_RAMP_TAU * Math.log(Math.abs(amplitude) / RING_REST_MARGIN);
        double decay = 1 - Math.exp(-Math.min(elapsed, rampDuration) / RING_RAMP_TAU);
        value = start + amplitude * RING_RAMP_TAU * decay;
        // curvature is added only when target lies inside 0..1890, where no bounce applies.
        if (target >= 0 && target <= RING_WIDTH_MAX) value += curvature * decay * decay;
        if (elapsed >= rampDuration) {
            double snap = Math.min(1, (elapsed - rampDuration) / RING_SETTLE_SECONDS);
            value = (3 - snap * 2) * ((endValue - value) * snap * snap) + value;
            if (snap == 1) {
                value = endValue;
                phase = 0;
            }
        }
        return true;
    }

    /**
     * Clamps into 0..1890, stops any animation, and sets both value and dragValue.
     */
    public final void snapTo(double v) {
        phase = 0;
        value = dragValue = Math.max(0, Math.min(RING_WIDTH_MAX, v));
    }
}
