/*
 * Immutable holder for one ResultState, fixed when it is constructed.
 */
package unnamed;

public final class StateHolder {
    public final ResultState state;

    public StateHolder(ResultState resultState) {
        this.state = resultState;
    }
}
