/*
 * Unchecked exception that only passes its message to RuntimeException.
 */
package unnamed;

public final class UninitializedAccess extends RuntimeException {
    public UninitializedAccess(String message) {
        super(message);
    }
}
