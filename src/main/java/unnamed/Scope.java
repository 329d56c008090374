package unnamed;

/**
 * Subtype of l6 that declares no members of its own.
 */
public interface Scope extends l6 {
}
