package unnamed;

public abstract class DelayConfig {
    public static final int DEFAULT_DELAY;

    // Picks the delay source according to the kotlinx.coroutines.main.delay property
    static {
        DEFAULT_DELAY = 0;
        int processorCount = ProcessorInfo.processorCount;
        String str;
        try {
            // A SecurityException while reading the property counts as the property being unset.
            str = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException unused) {
            str = null;
        }
        if (str == null) {
            FallbackDelay fallback = FallbackDelay.INSTANCE;
        } else if (Boolean.parseBoolean(str)) {
            UiDispatcher dispatcher = UiDispatchers.MAIN;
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
