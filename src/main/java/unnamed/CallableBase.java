/*
 * Holds the fixed description of a callable reference, set once in the constructor, plus a mutable
 * reflected field that is null until something assigns it.
 */
package unnamed;

/**
 * A callable reference: receiver, owner class, name and signature.
 */
public abstract class CallableBase {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;
    public Reflected reflected;

    public CallableBase(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    /**
     * Returns the owner class typed as a plain Object.
     */
    public Object owner() {
        return owner;
    }
}
