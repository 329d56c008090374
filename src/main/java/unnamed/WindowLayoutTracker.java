/*
 * Keeps two maps under one ReentrantLock: listener to activity, and activity to its
 * WindowLayoutConsumer. Adding a listener either joins the activity's consumer or creates one,
 * stores it and hands it to the backend. Removing a listener finds the activity through the first
 * map, detaches the listener under the consumer's own lock, and clears map entries as they empty.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;

import com.sydero.synco.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Shares one WindowLayoutConsumer per activity among its listeners. The backend listener is
 * registered for the first key and removed with the last.
 */
public class WindowLayoutTracker
extends LayoutTrackerBase {
    /**
     * Lets removeLayoutListener find the activity, and through it the consumer, from the listener
     * alone.
     */
    public final LinkedHashMap activityByCallback;
    /**
     * Entries are added and removed together with backend registration, both while the lock is
     * held.
     */
    public final LinkedHashMap consumersByActivity;
    /**
     * Guards both maps; every read and write of them in add and remove happens while it is held.
     */
    public final ReentrantLock lock;

    public WindowLayoutTracker(WindowLayoutComponent windowLayoutComponent, WindowBackend windowBackend) {
        super(windowLayoutComponent, windowBackend);
        this.lock = new ReentrantLock();
        this.consumersByActivity = new LinkedHashMap();
        this.activityByCallback = new LinkedHashMap();
    }

    @Override
    public final void addLayoutListener(MainActivity activity, WindowConfig windowConfig, WindowLayoutListener listener) {
        LinkedHashMap consumersByActivity = this.consumersByActivity;
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            WindowLayoutConsumer existing = (WindowLayoutConsumer) consumersByActivity.get(activity);
            Map activityByCallback = this.activityByCallback;
            if (existing != null) {
                // Another listener for the same activity joins the existing consumer without a
                // second backend registration.
                existing.addListener(listener);
                // A listener already mapped to another activity is remapped here, so a later
                // removal only looks in this activity's consumer.
                activityByCallback.put(listener, activity);
            } else {
                WindowLayoutConsumer consumer = new WindowLayoutConsumer(activity);
                consumersByActivity.put(activity, consumer);
                activityByCallback.put(listener, activity);
                consumer.addListener(listener);
                this.backend.addWindowLayoutInfoListener(activity, consumer);
            }
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public final void removeLayoutListener(WindowLayoutListener listener) {
        LinkedHashMap consumersByActivity = this.consumersByActivity;
        LinkedHashMap activityByCallback = this.activityByCallback;
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            Context context = (Context) activityByCallback.get(listener);
            // An unknown listener, or one whose activity has no consumer, is ignored.
            if (context == null) return;
            WindowLayoutConsumer consumer = (WindowLayoutConsumer) consumersByActivity.get(context);
            if (consumer == null) return;
            ReentrantLock consumerLock = consumer.lock;
            // The consumer's own lock guards its listener collection and is taken inside the
            // tracker lock.
            consumerLock.lock();
            try {
                consumer.listeners.remove(listener);
            } finally {
                consumerLock.unlock();
            }
            activityByCallback.remove(listener);
            // The consumer stays registered while any listener remains; after the last one it
            // leaves the map first and is then unregistered from the backend.
            if (!consumer.listeners.isEmpty()) return;
            consumersByActivity.remove(context);
            this.backend.removeWindowLayoutInfoListener(consumer);
        }
        finally {
            lock.unlock();
        }
    }
}
