package unnamed;

import android.text.TextUtils;

import androidx.window.sidecar.SidecarInterface;
import androidx.window.sidecar.SidecarProvider;

import com.sydero.synco.MainActivity;

public abstract class SidecarSupport {

     public static SidecarInterface getSidecar(MainActivity foldActivity) {
        // The application context is used so the sidecar does not hold on to the activity.
        return SidecarProvider.getSidecarImpl(foldActivity.getApplicationContext());
    }

     /**
      * This returns null when the provider reports an empty version, when the sidecar classes are
      * absent, or when the call is unsupported.
      */
     public static Version getSidecarVersion() {
        try {
            String sidecarProviderApiVersion = SidecarProvider.getApiVersion();
            if (!TextUtils.isEmpty(sidecarProviderApiVersion)) {
                Version version = Version.MINOR_ONE;
                return InviteUi.parseVersion(sidecarProviderApiVersion);
            }
        } catch (NoClassDefFoundError | UnsupportedOperationException unused) {
        }
        return null;
    }
}
