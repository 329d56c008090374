/*
 * When its value is requested, removes the stored layout listener from the owner's holder, cast to
 * LayoutCallbackHolder, and returns the unit value.
 */
package unnamed;

public final class DeferredCall implements ValueHolder {

  public final FlowHolder owner;

  public final WindowLayoutListener callback;

  public DeferredCall(FlowHolder owner, WindowLayoutListener callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public final Object value() {
    ((LayoutCallbackHolder) owner.holder).removeLayoutListener(callback);

    return UnitValue.INSTANCE;
  }
}
