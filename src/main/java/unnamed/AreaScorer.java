/*
 * Scores a rectangle by its area, width times height, as a double-valued function.
 */
package unnamed;

import java.util.function.ToDoubleFunction;

public final class AreaScorer implements ToDoubleFunction<DoubleRect> {
    @Override
    public final double applyAsDouble(DoubleRect rect) {
        return rect.width() * rect.height();
    }
}
