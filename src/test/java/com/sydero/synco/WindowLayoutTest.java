/*
 * Robolectric tests for MainActivity's fold handling, the start and stop of its layout collector,
 * the lock in ActivityRegistry, cancellation of a resumed task and ColorUtil.freeSlots. The
 * qualifiers give a 1080x2400 px window, and the tests check pixel coordinates against that size.
 * The fold helper builds the layout value that the activity's layoutListener receives, so the
 * tests can push a hinge without a device. The slots helper turns freeSlots output into one
 * compact string, so a whole result can be compared in one assert.
 */
package com.sydero.synco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.WindowManager;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import unnamed.*;

/** The fold-aware layout: a 1080x2400 px window (360x800 dp at density 3). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class WindowLayoutTest {
  /**
   * Wraps one rect as the only display feature, a FOLD in the HALF_OPENED state, in the
   * WindowLayoutData shape that layoutListener accepts.
   */
  private static WindowLayoutData fold(Rect r) {
    return new WindowLayoutData(List.of(new FoldingFeatureInfo(new RectCompat(r), FoldValue.FOLD, FoldValue.HALF_OPENED)));
  }

  /**
   * Builds a fresh mutable list from the varargs, and casts each edge to int so it prints as a
   * whole pixel; 540.7 would print as 540.
   */
  private static String slots(double w, double h, DoubleRect... occupied) {
    StringBuilder b = new StringBuilder();
    for (DoubleRect r : ColorUtil.freeSlots(w, h, new ArrayList<>(Arrays.asList(occupied))))
      b.append("(" + (int) r.left + "," + (int) r.top + "," + (int) r.right + "," + (int) r.bottom + ")");
    return b.toString();
  }

  /** A fed layout fills blockedRects/overlayRects and moves the open dialogs into the largest free area. */
  @Test public void foldKeepsDialogsInLargestFreeArea() {
    // The idle call drains work posted during start-up, so the first-run prompt exists before
    // dialogs.get(0) reads it.
    MainActivity a = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
    shadowOf(Looper.getMainLooper()).idle();
    Dialog prompt = a.dialogs.get(0); // the first-run privacy prompt, shown through ColorUtil.showDialog
    // The settings dialog is opened through the card view's accessibility action, and a second
    // idle lets it show.
    a.cardView.performAccessibilityAction(R.id.accessibility_open_settings, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(prompt.isShowing() && a.settingsDialog.isShowing());

    // A zero-width hinge at x=540 splits the 1080 px width into two 540 px halves.
    Rect hinge = new Rect(540, 0, 540, 2400);
    a.layoutListener.accept(fold(hinge));
    // The hinge rect is expected unchanged in both the activity's blocked list and the card view's
    // overlay list.
    assertEquals(List.of(hinge), a.blockedRects);
    assertEquals(List.of(hinge), a.cardView.overlayRects);
    for (Dialog d : List.of(prompt, a.settingsDialog)) {
      WindowManager.LayoutParams p = d.getWindow().getAttributes();
      // Each dialog needs a positive width and must lie wholly in one half: x=0 with width 540
      // passes, while x=500 with width 100 crosses 540 and fails. The message carries x and width.
      assertTrue(p.x + " " + p.width, p.width > 0 && (p.x >= 0 && p.x + p.width <= 540 || p.x >= 540 && p.x + p.width <= 1080));
    }

    // A horizontal hinge: the lower part (1300 px) is larger than the upper one (1000 px).
    a.layoutListener.accept(fold(new Rect(0, 1000, 1080, 1100)));
    // Below the hinge is 2400-1100 = 1300 px and above it is 1000 px, so the lower rect is
    // expected as the usable bounds.
    assertEquals(new Rect(0, 1100, 1080, 2400), a.usableBounds());
    for (Dialog d : List.of(prompt, a.settingsDialog)) {
      WindowManager.LayoutParams p = d.getWindow().getAttributes();
      // Only the vertical span is checked here, against the lower area from 1100 to 2400.
      assertTrue(p.y + " " + p.height, p.y >= 1100 && p.y + p.height <= 2400);
    }
  }

  /** onStart launches the collector, onStop cancels it; a value already queued for the activity is dropped. */
  @Test public void stopCancelsCollector() {
    // Only create runs, so no collector exists yet; the stale rect is added first so the test can
    // tell whether a later delivery replaced it.
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
    MainActivity a = c.get();
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    main.idle();
    Rect stale = new Rect(1, 2, 3, 4);
    a.blockedRects.add(stale);
    c.start();
    // Reaches into layoutCollectors.state, cast to ApiClient, whose state is read as a map keyed
    // by listener; start must have put this listener's job there.
    Map<?, ?> jobs = (Map<?, ?>) ((ApiClient) a.layoutCollectors.state).state;
    JobHandle job = (JobHandle) jobs.get(a.layoutListener);
    assertTrue(job.isActive());
    main.runOneTask(); // the collector body
    main.runOneTask(); // the producer: the backend hands its (empty) layout to the listener, queued for main
    // Stop comes after the delivery was queued but before it runs; the job must then be inactive
    // and the map empty.
    c.stop();
    assertFalse(job.isActive());
    assertTrue(jobs.isEmpty());
    // Draining the queue runs the queued delivery, and the stale rect still being there shows that
    // it was dropped.
    main.idle();
    assertEquals(List.of(stale), a.blockedRects);

    c.start(); // a new collector delivers the backend's layout again
    main.idle();
    // The backend's empty layout clears the list, replacing the stale rect.
    assertTrue(a.blockedRects.isEmpty());
  }

  /** Removing a listener waits for the lock that adding one holds. */
  @Test public void removeWaitsWhileAddHoldsTheLock() throws Exception {
    // The remover thread calls removeLayoutListener while the main thread holds the static LOCK.
    ActivityRegistry registry = new ActivityRegistry(null);
    Thread remover = new Thread(() -> registry.removeLayoutListener(null));
    ActivityRegistry.LOCK.lock();
    try {
      remover.start();
      // The remover gets 300 ms; still being alive then means it is blocked on the lock rather
      // than finished.
      remover.join(300);
      assertTrue(remover.isAlive());
    } finally {
      ActivityRegistry.LOCK.unlock();
    }
    // Once the lock is released, the remover has up to 5 s to finish.
    remover.join(5000);
    assertFalse(remover.isAlive());
  }

  /** A task resumed in a cancellable mode passes its result on while its job is active, and a cancellation once it is cancelled. */
  @Test public void resumedTaskFollowsItsJob() {
    // The continuation's context is the job itself, so cancelling the job is what the second run
    // must observe.
    JobHandle job = new JobHandle();
    ArrayList<Object> results = new ArrayList<>();
    DispatchedContinuation dispatched = new DispatchedContinuation();
    dispatched.continuation = new ContinuationBase(new ContinuationParams() {
      public ContextChain getContext() { return job; }
      public void resumeWith(Object result) { results.add(result); }
    }) {
      // Returns its argument unchanged, so any difference between the two results comes from the
      // job state.
      public Object resume(Object result) { return result; }
    };
    // Runs the same continuation with argument 1 before and after job.cancel(null); the first
    // result is expected to be null and the second a FailureResult.
    new SlotWaiter(dispatched, 1).run();
    job.cancel(null);
    new SlotWaiter(dispatched, 1).run();
    assertEquals(2, results.size());
    assertNull(results.get(0));
    assertTrue(results.get(1) instanceof FailureResult);
  }

  /** ColorUtil.freeSlots: maximal free rects, contained ones dropped, sorted by (top, left), never empty. */
  @Test public void freeSlotsRules() {
    assertEquals("(0,0,540,2400)(540,0,1080,2400)", slots(1080, 2400, new DoubleRect(540, 0, 540, 2400)));
    assertEquals("(0,0,1080,2400)", slots(1080, 2400));
    // An occupier reaching past every edge still yields the whole area, since the result is never
    // empty.
    assertEquals("(0,0,1080,2400)", slots(1080, 2400, new DoubleRect(-5, -5, 2000, 3000)));
    // An occupier inside an already covered area changes nothing (its strip rect is contained and dropped).
    assertEquals("(0,0,1000,500)", slots(1000, 1000, new DoubleRect(0, 500, 1000, 1000), new DoubleRect(500, 700, 1000, 1000)));
    // Two overlapping occupiers: the same three maximal rects in either order, sorted by top then left.
    DoubleRect p = new DoubleRect(0, 0, 600, 400), q = new DoubleRect(400, 200, 1000, 600);
    // The free area is to the right of p above q (x 600-1000, y 0-200), left of q below p (x
    // 0-400, y 400-1000) and below q (full width, y 600-1000), listed by top 0, 400, 600.
    String want = "(600,0,1000,200)(0,400,400,1000)(0,600,1000,1000)";
    assertEquals(want, slots(1000, 1000, p, q));
    assertEquals(want, slots(1000, 1000, q, p));
  }
}
