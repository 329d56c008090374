/*
 * Fragment that forwards each of its lifecycle callbacks to dispatchEvent with the matching
 * LifecycleEvent. Each forward runs only after the superclass callback has run. Below API level Q,
 * dispatchEvent touches the event and the host activity; on Q and later it does nothing.
 */
package unnamed;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

public class LifecycleFragment extends Fragment {
    // Only older platforms route lifecycle events through this fragment
    public final void dispatchEvent(LifecycleEvent event) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Throws NullPointerException for a null event.
            event.getClass();
            this.getActivity();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.dispatchEvent(LifecycleEvent.ON_CREATE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.dispatchEvent(LifecycleEvent.ON_DESTROY);
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.dispatchEvent(LifecycleEvent.ON_PAUSE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.dispatchEvent(LifecycleEvent.ON_RESUME);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.dispatchEvent(LifecycleEvent.ON_START);
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.dispatchEvent(LifecycleEvent.ON_STOP);
    }
}
