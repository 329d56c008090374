package unnamed;

/**
 * Marker type that adds no members to FunctionMarker.
 */
public interface ThrowableHandlerType
extends FunctionMarker {
}
