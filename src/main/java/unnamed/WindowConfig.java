package unnamed;

import java.util.concurrent.Executor;

/**
 * Executor handed along with a layout listener; every implementation ignores it.
 */
public interface WindowConfig extends Executor {
}
