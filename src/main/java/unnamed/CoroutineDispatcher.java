/*
 * Base dispatcher that acts as its own context element under the interceptor key, so context
 * lookup and removal find it there. getContextElement and minusKey agree: a DispatcherKey matches
 * when it or its topKey equals this dispatcher's key and its tryCast returns non-null. dispatch
 * hands blocks to the shared parallel dispatcher unless a subclass overrides it, and
 * limitedParallelism checks the count before wrapping this in a LimitedDispatcher.
 */
package unnamed;

/**
 * Base class for dispatchers that run blocks for a context.
 */
public abstract class CoroutineDispatcher extends DispatcherBase implements ContextElement {
  public CoroutineDispatcher() {
    super(DisplayRectProvider.interceptorKey);
  }

  @Override
  public final ContextElement getContextElement(ContextKey key) {
    if (!(key instanceof DispatcherKey)) {
      if (DisplayRectProvider.interceptorKey == key) {
        return this;
      }
    } else {
      DispatcherKey dispatcherKey = (DispatcherKey) key;
      // Either the key itself or its topKey must equal this element's key; tryCast then decides
      // whether this object fits the key.
      if (this.key != dispatcherKey && dispatcherKey.topKey != this.key) {
        return null;
      }

      ContextElement output = (ContextElement) dispatcherKey.tryCast.apply(this);

      if (output != null) {
        return output;
      }
    }
    return null;
  }

  public void dispatch(ContextChain context, Runnable block) {
    IoDispatcherHolder.parallelDispatcher.dispatch(context, block);
  }

  public boolean isDispatchNeeded(ContextChain context) {
    // An unconfined dispatcher never needs to dispatch.
    if (this instanceof UnconfinedDispatcher) {
      return false;
    }
    return true;
  }

  public CoroutineDispatcher limitedParallelism(int parallelism) {
    InviteUi.checkParallelism(parallelism);
    return new LimitedDispatcher(this, parallelism);
  }

  /**
   * Mirrors getContextElement: when that would return an element, this returns
   * EmptyContext.INSTANCE; otherwise it returns this unchanged.
   */
  @Override
  public final ContextChain minusKey(ContextKey key) {
    ContextChain output = this;

    if (!(key instanceof DispatcherKey)) {
      output = this;
      if (DisplayRectProvider.interceptorKey == key) {
        output = EmptyContext.INSTANCE;
      }
      return output;
    }

    DispatcherKey dispatcherKey = (DispatcherKey) key;
    if (this.key == dispatcherKey || dispatcherKey.topKey == this.key) {
      ContextElement element = (ContextElement) dispatcherKey.tryCast.apply(this);
      // A null tryCast result means the key does not apply, so the context is kept unchanged.
      if (element == null) output = this;
      else output = EmptyContext.INSTANCE;
    } else {
      return this;
    }

    return output;
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + '@' + ContextUtil.identityHex(this);
  }

  public static final DispatcherKey KEY = new DispatcherKey(DisplayRectProvider.interceptorKey, new DefaultDispatcherFactory());
}
