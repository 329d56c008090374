/*
 * Holds two parallel arrays of count slots, one of values and one of ThreadSlot delegates, each
 * starting full of null.
 */
package unnamed;

public final class ObjectSlots {
    public final Object[] values;
    public final ThreadSlot[] delegates;

    public ObjectSlots(int count, ContextChain context) {
        values = new Object[count];
        delegates = new ThreadSlot[count];
    }
}
