/*
 * Immutable pair of a name and a byte kind. toString returns only the name, so two symbols with
 * the same name print the same.
 */
package unnamed;

/**
 * A named marker object.
 */
public final class Symbol {
    public final String name;
    public final byte kind;

    public Symbol(String name, byte kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public final String toString() {
        return name;
    }
}
