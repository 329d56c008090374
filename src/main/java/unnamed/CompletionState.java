/*
 * A BaseState carrying one int state value, fixed at construction.
 */
package unnamed;

public final class CompletionState extends BaseState {
    public final int state;

    public CompletionState(int state) {
        this.state = state;
    }
}
