/*
 * Wraps a Runnable as a TaskBase, adding its submit time and blocking flag, and forwards run() to
 * it.
 */
package unnamed;

public final class RunnableTask extends TaskBase {

    public final Runnable runnable;

    public RunnableTask(Runnable runnable, long submitTime, boolean isBlocking) {
        super(submitTime, isBlocking);
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        runnable.run();
    }

    @Override
    public final String toString() {
        String className = runnable.getClass().getSimpleName();
        String nature = isBlocking ? "Blocking" : "Non-blocking";
        // The result holds the runnable's simple class name, its identity hex, the submit time and
        // whether it is blocking.
        return new StringBuilder("Task[").append(className).append('@').append(ContextUtil.identityHex(runnable))
                .append(", ").append(submitTime).append(", ").append(nature).append(']').toString();
    }
}
