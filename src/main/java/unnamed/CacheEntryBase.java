/*
 * Abstract subtype of InviteUi that declares no members of its own.
 */
package unnamed;

public abstract class CacheEntryBase extends InviteUi {
}
