/*
 * CoroutineDispatcher subclass that declares no members of its own.
 */
package unnamed;

public final class UnconfinedDispatcher extends CoroutineDispatcher {
}
