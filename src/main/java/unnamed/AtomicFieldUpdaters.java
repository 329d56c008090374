/*
 * Implements the queue's compare-and-set and ordered-write operations with field updaters passed
 * in at construction, one each for a node's waiter and next and a queue's head, state and value.
 * Each cas method retries its compareAndSet until it succeeds or the field no longer holds the
 * expected value.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Atomic updates of queue and node fields through field updaters.
 */
public final class AtomicFieldUpdaters extends ContextUtil {
  public AtomicFieldUpdaters(
      final AtomicReferenceFieldUpdater waiterUpdater,
      final AtomicReferenceFieldUpdater nextUpdater,
      final AtomicReferenceFieldUpdater headUpdater,
      final AtomicReferenceFieldUpdater stateUpdater,
      final AtomicReferenceFieldUpdater valueUpdater) {
    this.waiterUpdater = waiterUpdater;
    this.nextUpdater = nextUpdater;
    this.headUpdater = headUpdater;
    this.stateUpdater = stateUpdater;
    this.valueUpdater = valueUpdater;
  }

  @Override
  public boolean casState(final Queue queue, final Waiter expectedValue) {
    // The loop repeats only while compareAndSet fails and the field still reads the expected
    // value; once another value is seen, it returns false instead of retrying.
    while (true) {
      // On success the state always becomes Waiter.CLEARED, whatever value was expected.
      if (stateUpdater.compareAndSet(queue, expectedValue, Waiter.CLEARED)) {
        return true;
      }
      if (stateUpdater.get(queue) != expectedValue) {
        return false;
      }
    }
  }

  @Override
  public boolean casValue(final Queue queue, final Object expectedValue, final Object newValue) {
    while (true) {
      if (valueUpdater.compareAndSet(queue, expectedValue, newValue)) {
        return true;
      }
      if (valueUpdater.get(queue) != expectedValue) {
        return false;
      }
    }
  }

  @Override
  public boolean casHead(final Queue queue, final Node expectedValue, final Node newValue) {
    while (true) {
      if (headUpdater.compareAndSet(queue, expectedValue, newValue)) {
        return true;
      }
      if (headUpdater.get(queue) != expectedValue) {
        return false;
      }
    }
  }

  @Override
  public void setNext(final Node node, final Node next) {
    // lazySet is an ordered write that other threads may see later, and no comparison is made.
    nextUpdater.lazySet(node, next);
  }

  @Override
  public void setWaiter(final Node node, final Thread waiter) {
    waiterUpdater.lazySet(node, waiter);
  }

  public final AtomicReferenceFieldUpdater waiterUpdater;
  public final AtomicReferenceFieldUpdater nextUpdater;
  public final AtomicReferenceFieldUpdater headUpdater;
  public final AtomicReferenceFieldUpdater stateUpdater;
  public final AtomicReferenceFieldUpdater valueUpdater;
}
