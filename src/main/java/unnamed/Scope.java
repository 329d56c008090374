package unnamed;

/**
 * Subtype of FunctionMarker that declares no members of its own.
 */
public interface Scope extends FunctionMarker {
}
