package unnamed;

/**
 * This adds no members to CoroutineScope.
 */
public interface CompatCallback extends CoroutineScope {
}
