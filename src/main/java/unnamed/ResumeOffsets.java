/*
 * Holds one volatile state field and its offset from UnsafeHolder.
 */
package unnamed;

public final class ResumeOffsets {
    public static final long stateOffset = UnsafeHolder.offset(ResumeOffsets.class, "state");
    private volatile Object state;
}
