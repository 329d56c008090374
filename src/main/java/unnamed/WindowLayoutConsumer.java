/*
 * Turns each WindowLayoutInfo received for the activity into WindowLayoutData, stores it as the
 * latest layout and hands it to every registered listener. One reentrant lock guards both
 * lastLayout and the listener set, so a listener registered around the time of an update still
 * receives the latest layout, either replayed on registration or delivered by the update.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutInfo;
import androidx.window.reflection.Consumer2;

import com.sydero.synco.MainActivity;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutConsumer implements ValueConsumer, Consumer2 {
    public final ReentrantLock lock = new ReentrantLock();
    public final MainActivity activity;
    public final LinkedHashSet listeners = new LinkedHashSet();
    public WindowLayoutData lastLayout;

    public WindowLayoutConsumer(MainActivity activity) {
        this.activity = activity;
    }

    public final void addListener(WindowLayoutListener listener) {
        ReentrantLock lock = this.lock;
        lock.lock();

        try {
            WindowLayoutData layout = this.lastLayout;
            if (layout != null) {
                // The stored layout is replayed before registration so a late listener starts with
                // the current state; a duplicate add replays again, but the set keeps one entry.
                listener.accept(layout);
            }

            this.listeners.add(listener);
        } finally {
            lock.unlock();
        }

    }

    @Override
    public final void accept(Object value) {
        WindowLayoutInfo info = (WindowLayoutInfo)value;
        ReentrantLock lock = this.lock;
        lock.lock();

        try {
            WindowLayoutData layout = WindowFeatures.collectActivityFoldFeatures(this.activity, info);
            this.lastLayout = layout;
            Iterator iterator = this.listeners.iterator();

            // Listeners run in insertion order while the lock is held, each cast to ValueConsumer.
            while(iterator.hasNext()) {
                ((ValueConsumer)iterator.next()).accept(layout);
            }
        } finally {
            lock.unlock();
        }

    }
}
