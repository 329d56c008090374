/*
 * Fixes DEFAULT_DELAY at zero and, on class load, reads the kotlinx.coroutines.main.delay system
 * property. It consults the main UI dispatcher only when the property parses as true, and refers
 * to FallbackDelay otherwise.
 */
package unnamed;

public abstract class DelayConfig {
    public static final int DEFAULT_DELAY;

    // Picks the delay source according to the kotlinx.coroutines.main.delay property
    static {
        DEFAULT_DELAY = 0;
        int processorCount = ProcessorInfo.processorCount;
        String delayProperty;
        try {
            // A SecurityManager may refuse property access; that case is treated like an unset
            // property.
            delayProperty = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException unused) {
            delayProperty = null;
        }
        if (delayProperty == null) {
            FallbackDelay fallback = FallbackDelay.INSTANCE;
        } else if (Boolean.parseBoolean(delayProperty)) {
            UiDispatcher mainDispatcher = UiDispatchers.MAIN;
            UiDispatcher delegate = mainDispatcher != null ? mainDispatcher.delegate : null;
            if (mainDispatcher == null) {
                FallbackDelay fallback = FallbackDelay.INSTANCE;
            }
        } else {
            FallbackDelay fallback = FallbackDelay.INSTANCE;
        }
    }
}
