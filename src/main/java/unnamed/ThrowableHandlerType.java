package unnamed;

/**
 * Marker type that adds no members to CoroutineScope.
 */
public interface ThrowableHandlerType
extends CoroutineScope {
}
