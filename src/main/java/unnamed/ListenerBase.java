package unnamed;

/**
 * A CoroutineScope subtype that declares no members of its own.
 */
public interface ListenerBase extends CoroutineScope {
}
