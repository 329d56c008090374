/*
 * Wraps a BaseState and prints it as Removed[...] using the entry's own toString.
 */
package unnamed;

public final class RemovedEntry {
    public final BaseState entry;

    public RemovedEntry(BaseState entry) {
        this.entry = entry;
    }

    @Override
    public final String toString() {
        return "Removed[" + entry + "]";
    }
}
