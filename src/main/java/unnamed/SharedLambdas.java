/*
 * Holds only a byte tag; it has no behavior of its own.
 */
package unnamed;

/**
 * Tags 16 and 17 are the decorators MainActivity hands to FlowHolder; nothing reads them.
 */
public final class SharedLambdas {
    public final byte tag;

    public SharedLambdas(byte tag) {
        this.tag = tag;
    }
}
