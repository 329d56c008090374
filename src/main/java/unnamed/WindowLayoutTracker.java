package unnamed;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutComponent;

import com.sydero.synco.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Shares one WindowLayoutConsumer per activity among its session keys. The backend listener is
 * registered for the first key and removed with the last.
 */
public class WindowLayoutTracker
extends LayoutTrackerBase {
    public final LinkedHashMap activityByCallback;
    public final LinkedHashMap consumersByActivity;
    /**
     * Guards both maps; a consumer's own lock is taken only while this one is held.
     */
    public final ReentrantLock lock;

    public WindowLayoutTracker(WindowLayoutComponent windowLayoutComponent, WindowBackend windowBackend) {
        super(windowLayoutComponent, windowBackend);
        ReentrantLock reentrantLock = new ReentrantLock();
        this.lock = reentrantLock;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        this.consumersByActivity = linkedHashMap;
        linkedHashMap = new LinkedHashMap();
        this.activityByCallback = linkedHashMap;
    }

    @Override
    public final void addLayoutListener(MainActivity activity, WindowConfig windowConfig, SessionKey sessionKey) {
        LinkedHashMap linkedHashMap = this.consumersByActivity;
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            WindowLayoutConsumer existing = (WindowLayoutConsumer) linkedHashMap.get(activity);
            Map activityByCallback = this.activityByCallback;
            // The activity already has a consumer, so the key joins it without another backend
            // registration.
            if (existing != null) {
                existing.addListener(sessionKey);
                activityByCallback.put(sessionKey, activity);
            } else {
                WindowLayoutConsumer windowLayoutConsumer = new WindowLayoutConsumer(activity);
                linkedHashMap.put(activity, windowLayoutConsumer);
                activityByCallback.put(sessionKey, activity);
                windowLayoutConsumer.addListener(sessionKey);
                this.backend.addWindowLayoutInfoListener(activity, (Consumer) windowLayoutConsumer);
            }
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public final void removeLayoutListener(SessionKey sessionKey) {
        LinkedHashMap linkedHashMap = this.consumersByActivity;
        LinkedHashMap activityByCallback = this.activityByCallback;
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Unknown keys, and keys whose activity has no consumer, are ignored.
            Context context = (Context) activityByCallback.get(sessionKey);
            if (context == null) return;
            WindowLayoutConsumer consumer = (WindowLayoutConsumer) linkedHashMap.get(context);
            if (consumer == null) return;
            ReentrantLock consumerLock = consumer.lock;
            consumerLock.lock();
            try {
                consumer.listeners.remove(sessionKey);
            } finally {
                consumerLock.unlock();
            }
            activityByCallback.remove(sessionKey);
            boolean bl = consumer.listeners.isEmpty();
            if (!bl) return;
            // The last key is gone, so the consumer is dropped and unregistered from the backend.
            linkedHashMap.remove(context);
            this.backend.removeWindowLayoutInfoListener((Consumer) consumer);
        }
        finally {
            lock.unlock();
        }
    }
}
