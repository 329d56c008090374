/*
 * A BaseState marker that always reports active, never removed, and returns itself as its node
 * list.
 */
package unnamed;

public final class TerminalNode extends BaseState implements Marker {
    @Override
    public final TerminalNode nodeList() {
        return this;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean isRemoved() {
        return false;
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
