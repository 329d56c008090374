package unnamed;

import java.util.concurrent.CancellationException;

public interface v1 extends Mapper {
    /**
     * Every implementation shares the single JobKey.INSTANCE key.
     */
    JobKey b = JobKey.INSTANCE;

    void f(CancellationException cancellationException);
}
