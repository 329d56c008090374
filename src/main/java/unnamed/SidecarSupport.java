/*
 * Looks up the device's window sidecar through the application context and keeps it, with validate
 * reporting whether one was found. getSidecarVersion parses the provider's API version, while the
 * layout callback is only stored here.
 */
package unnamed;

import android.app.Activity;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.window.sidecar.SidecarInterface;
import androidx.window.sidecar.SidecarProvider;

import com.sydero.synco.MainActivity;

public class SidecarSupport {
     public final SidecarInterface sidecar;
     public FlowHolder layoutCallback;

     public SidecarSupport(MainActivity activity) {
        this.sidecar = getSidecar(activity);
     }

     public boolean validate() {
        return sidecar != null;
     }

     public void setLayoutCallback(FlowHolder layoutCallback) {
        this.layoutCallback = layoutCallback;
     }

     /**
      * No device sidecar call is modelled, so registering and unregistering do nothing.
      */
     public void register(IBinder windowToken, Activity activity) {
     }

     public void unregister(Activity activity) {
     }

     public static SidecarInterface getSidecar(MainActivity activity) {
        return SidecarProvider.getSidecarImpl(activity.getApplicationContext());
    }

     public static Version getSidecarVersion() {
        try {
            String sidecarProviderApiVersion = SidecarProvider.getApiVersion();
            // A null or empty version string falls through to return null instead of being parsed.
            if (!TextUtils.isEmpty(sidecarProviderApiVersion)) {
                return InviteUi.parseVersion(sidecarProviderApiVersion);
            }
        } catch (NoClassDefFoundError | UnsupportedOperationException unused) {
        }
        // Also reached when the sidecar classes are absent on the device or the provider throws
        // UnsupportedOperationException.
        return null;
    }
}
