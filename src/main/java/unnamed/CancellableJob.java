/*
 * Declares a job that can be cancelled with a given CancellationException, and gives all such jobs
 * one context key.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface CancellableJob extends Mapper {
    /**
     * Every implementation shares the single job key, DisplayRectProvider.jobKey.
     */
    ContextKey KEY = DisplayRectProvider.jobKey;

    void cancel(CancellationException cancellationException);
}
