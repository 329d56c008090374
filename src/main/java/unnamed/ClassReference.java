/*
 * Wraps a Class so that two wrappers of the same class are equal and hash alike, delegating both
 * to the Class, which simpleName and toString also read.
 */
package unnamed;

public final class ClassReference implements ClassHandle {
    public final Class jClass;

    public ClassReference(Class jClass) {
        this.jClass = jClass;
    }

    public String simpleName() {
        return jClass.getSimpleName();
    }

    public boolean equals(Object obj) {
        return (obj instanceof ClassReference && jClass.equals(((ClassReference) obj).jClass));
    }

    public int hashCode() {
        return jClass.hashCode();
    }

    public String toString() {
        return jClass + " (Kotlin reflection is not available)";
    }
}
