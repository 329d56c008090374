/*
 * Fixed-state marker with no node list: isActive returns the constructor flag, and toString prints
 * Empty{Active} or Empty{New} to match.
 */
package unnamed;

public final class EmptyState implements Marker {
    public final boolean active;

    public EmptyState (boolean active)
    {
        this.active = active;
    }

    @Override
    public final TerminalNode nodeList ()
    {
        return null;
    }

    @Override
    public final String toString ()
    {
        return new StringBuilder("Empty{").append(this.active? "Active": "New").append('}').toString();
    }

    @Override
    public final boolean isActive ()
    {
        return active;
    }
}
