package unnamed;

/**
 * Subtype of CoroutineScope that declares no members of its own.
 */
public interface Scope extends CoroutineScope {
}
