package unnamed;

/**
 * A FunctionMarker subtype that declares no members of its own.
 */
public interface ListenerBase extends FunctionMarker {
}
