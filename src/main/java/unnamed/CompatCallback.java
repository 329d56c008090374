package unnamed;

/**
 * This adds no members to FunctionMarker.
 */
public interface CompatCallback extends FunctionMarker {
}
