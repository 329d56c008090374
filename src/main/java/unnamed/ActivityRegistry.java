/*
 * Keeps a list of activity and listener records for window layout updates. It registers each
 * activity with the backend once, on its first listener, and unregisters it when its last listener
 * is removed. All changes run under one static lock shared by every instance. Without a backend,
 * adding a listener just delivers an empty layout and stores nothing. A second listener for an
 * activity that is already registered is handed the layout stored on that activity's earliest
 * record, if there is one.
 */
package unnamed;

import android.app.Activity;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import com.sydero.synco.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class ActivityRegistry implements LayoutCallbackHolder {
    public static volatile ActivityRegistry instance;
    /**
     * Static, so changes made through different registry instances are serialized against each
     * other too.
     */
    public static final ReentrantLock LOCK = new ReentrantLock();
    public final SidecarSupport backend;
    /**
     * Holds ActivityRecord entries, one per listener, so an activity can appear in several
     * records; iteration works on a snapshot of the list.
     */
    public final CopyOnWriteArrayList entries;

    public ActivityRegistry(SidecarSupport backend) {
        this.backend = backend;
        this.entries = new CopyOnWriteArrayList();
        if (backend != null) {
            backend.setLayoutCallback(new FlowHolder(this));
        }
    }

    @Override // unnamed.LayoutCallbackHolder
    public final void removeLayoutListener(WindowLayoutListener listener) {
        LOCK.lock();
        try {
            if (this.backend != null) {
                // Matches are gathered first and then dropped in one removeAll; listeners are
                // matched by identity, so an equal but distinct listener stays registered.
                ArrayList removed = new ArrayList();
                Iterator iterator = this.entries.iterator();
                while (iterator.hasNext()) {
                    ActivityRecord record = (ActivityRecord) iterator.next();
                    if (record.listener == listener) {
                        removed.add(record);
                    }
                }
                this.entries.removeAll(removed);
                int size = removed.size();
                int i = 0;
                // For each removed record, skip to the next one if any remaining record still uses
                // the same activity, and unregister only otherwise. Example: activity A has
                // listeners L1 and L2; removing L1 leaves A registered, and removing L2 then
                // unregisters it.
                nextRemoved:
                while (i < size) {
                    Activity activity = ((ActivityRecord) removed.get(i)).activity;
                    i++;
                    for (Object entry : this.entries) {
                        if (((ActivityRecord) entry).activity.equals(activity)) {
                            continue nextRemoved;
                        }
                    }
                    // No listener is left for this activity
                    SidecarSupport backend = this.backend;
                    if (backend != null) {
                        backend.unregister(activity);
                    }
                }
            }
        } finally {
            LOCK.unlock();
        }
    }

    @Override // unnamed.LayoutCallbackHolder
    public final void addLayoutListener(MainActivity activity, WindowConfig windowConfig, WindowLayoutListener listener) {
        EmptyFeatures emptyFeatures = EmptyFeatures.INSTANCE;
        LOCK.lock();
        try {
            SidecarSupport backend = this.backend;
            // No record is kept, so from here the listener only receives this empty layout.
            if (backend == null) {
                listener.accept(new WindowLayoutData(emptyFeatures));
                return;
            }
            CopyOnWriteArrayList entries = this.entries;
            // Checked before the new record is added, so true means another listener had already
            // registered this activity.
            boolean registered = false;
            for (Object entry : entries) {
                if (((ActivityRecord) entry).activity.equals(activity)) {
                    registered = true;
                    break;
                }
            }
            ActivityRecord record = new ActivityRecord(activity, windowConfig, listener);
            entries.add(record);
            if (registered) {
                // Reuse the layout already known for this activity
                ActivityRecord existing = null;
                // The new record was appended last, so this finds an earlier record for the
                // activity. Its state stays null until a layout has arrived, and in that case
                // nothing is delivered now.
                for (Object entry : entries) {
                    if (activity.equals(((ActivityRecord) entry).activity)) {
                        existing = (ActivityRecord) entry;
                        break;
                    }
                }
                WindowLayoutData state = existing != null ? existing.state : null;
                if (state != null) {
                    record.state = state;
                    record.listener.accept(state);
                }
            } else {
                // The token comes from the window's layout attributes; if the window, its
                // attributes or the token is missing, it stays null.
                IBinder windowToken = null;
                Window window = activity.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    if (attributes != null) {
                        windowToken = attributes.token;
                    }
                }
                if (windowToken != null) {
                    backend.register(windowToken, activity);
                } else {
                    // Window not attached yet: register once it is
                    AttachListener attachListener = new AttachListener(backend, activity);
                    activity.getWindow().getDecorView().addOnAttachStateChangeListener(attachListener);
                }
            }
        } finally {
            LOCK.unlock();
        }
    }
}
