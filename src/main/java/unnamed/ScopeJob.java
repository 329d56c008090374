package unnamed;

/**
 * The job MainActivity adds to a scope context that has none.
 */
public final class ScopeJob extends JobHandle {
}
