package unnamed;

import java.util.concurrent.CancellationException;

public interface v1 extends Mapper {
    /**
     * Every implementation shares the single job key, DisplayRectProvider.modeEight.
     */
    ContextKey b = DisplayRectProvider.modeEight;

    void f(CancellationException cancellationException);
}
