/*
 * Mutable holder for a Throwable cause, null until assigned.
 */
package unnamed;

public final class Failure {
    public Throwable cause;
}
