/*
 * Immutable holder for three untyped values, read by position as first, second and third.
 */
package unnamed;

public final class Handle {
    public final Object first;
    public final Object second;
    public final Object third;

    public Handle(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
