/*
 * Tells whether system tracing is currently enabled by asking android.os.Trace.
 */
package unnamed;

import android.os.Trace;

public abstract class TraceUtils {
    public static boolean isTracingEnabled() {
        return Trace.isEnabled();
    }
}
