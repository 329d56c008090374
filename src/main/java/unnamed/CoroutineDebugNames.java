/*
 * A static initializer that sets marker to 0, builds a synthetic stack frame, and resolves two
 * canonical class names. Each lookup is wrapped so that a thrown error becomes a FailureResult,
 * which then selects a fixed Kotlin class name in place of the looked-up one.
 */
package unnamed;

public abstract class CoroutineDebugNames {
    public static final int marker;

    static {
        marker = 0;
        Throwable error = new Exception();
        String simpleName = PropertyUtil.class.getSimpleName();
        // Index 0 of a freshly created exception's trace is this initializer's own frame, which
        // supplies the file name and line number for the synthetic element.
        StackTraceElement element = error.getStackTrace()[0];
        new StackTraceElement("_COROUTINE.".concat(simpleName), "_", element.getFileName(), element.getLineNumber());
        Object continuationName;
        try {
            continuationName = ContinuationBase.class.getCanonicalName();
        } catch (Throwable failure) {
            continuationName = new FailureResult(failure);
        }
        // Results.exceptionOrNull is non-null only on the FailureResult path, so only a failed
        // lookup falls back to the fixed name.
        String baseContinuationName = (String) (Results.exceptionOrNull(continuationName) != null ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
                : continuationName);
        Object recoveryName;
        try {
            recoveryName = CoroutineDebugNames.class.getCanonicalName();
        } catch (Throwable failure) {
            recoveryName = new FailureResult(failure);
        }
        String stackTraceRecoveryName = (String) (Results.exceptionOrNull(recoveryName) != null ? "kotlinx.coroutines.internal.StackTraceRecoveryKt"
                : recoveryName);
    }
}
