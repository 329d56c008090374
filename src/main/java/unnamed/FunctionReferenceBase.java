/*
 * Adds a function reference's arity and flags on top of CallableBase and gives the reference an
 * identity. Equality compares name, signature, flags, arity, receiver and owner, and the hash
 * mixes owner, name and signature. Comparisons with other Reflected objects, and toString, go
 * through a cached reflected form, which reflect() supplies as this object itself.
 */
package unnamed;

public abstract class FunctionReferenceBase extends CallableBase implements Countable, Reflected, FunctionMarker {
    public final int flags;
    public final byte arity;
    
    public FunctionReferenceBase(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        // Bit 0 of flags becomes the superclass's boolean argument, while the full flags are kept
        // for equality.
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.arity = (byte) arity;
        this.flags = flags;
    }

    @Override
    public final int count() {
        return arity;
    }

    public final Reflected reflect() {
        // getClass() throws NullPointerException if the factory is unset; otherwise the reference
        // serves as its own reflected form.
        ReflectionBridge.factory.getClass();
        return this;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) 
            return true;

        if (other instanceof FunctionReferenceBase) {
            var reference = (FunctionReferenceBase) other;
            if (!name.equals(reference.name)
                || !signature.equals(reference.signature)
                || flags != reference.flags 
                || arity != reference.arity 
                || !receiver.equals(reference.receiver)
                || !owner().equals(reference.owner())
                ) return false;
            
            return true;
        }

        if (!(other instanceof Reflected)) 
            return false;
        
        // Caches the reflected form before delegating, so the result is decided by the other
        // object's equals.
        var reference = reflected;
        if (reference == null) {
            reference = reflect();
            reflected = reference;
        }

        return other.equals(reference);
    }

    @Override
    public final int hashCode() {
        owner();
        return ((owner().hashCode() * 31 + name.hashCode()) * 31) + signature.hashCode();
    }

    @Override
    public final String toString() {
        var reference = reflected;
        if (reference == null) {
            reflect();
            reflected = this;
            reference = this;
        }

        if (reference != this) 
            return reference.toString();
        
        return "<init>".equals(name)
            ? "constructor (Kotlin reflection is not available)" 
            : "function " + name + " (Kotlin reflection is not available)";
    }
}
