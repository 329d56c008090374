package unnamed;

/**
 * Window layout tracker: holds the backend (a LayoutCallbackHolder). At ActivityRegistry it holds
 * the registry as the sidecar's layout callback.
 */
public final class FlowHolder {
    public final Object holder;

    public FlowHolder(Object holder) {
        this.holder = holder;
    }

    /**
     * The two decorator arguments are accepted but not stored; only holder is kept, so both
     * constructors produce the same shape.
     */
    public FlowHolder(Object metricsDecorator, LayoutCallbackHolder holder, Object trackerDecorator) {
        this.holder = holder;
    }
}
