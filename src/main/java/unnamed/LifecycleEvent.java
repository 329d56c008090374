/*
 * Lists the seven lifecycle events, with an entries list built from values() and a shared
 * companion instance.
 */
package unnamed;

public enum LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
    ON_ANY;

    private static final EnumEntryList $ENTRIES = new ArrayEnumEntryList(values());
    public static final LifecycleEventCompanion Companion = new LifecycleEventCompanion();
}
