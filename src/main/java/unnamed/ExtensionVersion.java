package unnamed;

import android.util.Log;

import androidx.window.extensions.WindowExtensions;
import androidx.window.extensions.WindowExtensionsProvider;

/**
 * Reads the vendor API level of the window extensions.
 */
public abstract class ExtensionVersion {
  /**
   * Returns the vendor API level of the window extensions, or 0 if no
   * usable extension is found on the device.
   */
  public static int getVendorApiLevel() {
    final ErrorPolicy logPolicy = ErrorPolicy.LOG;
    final ErrorPolicy policy = ContextUtil.policy;
    final String tag = TAG;
    // Each failure yields 0: extension classes missing, a stub implementation, or a faulty vendor
    // implementation. Logging happens only under the LOG policy.
    try {
      final WindowExtensions windowExtensions =
          WindowExtensionsProvider.getWindowExtensions();
      return windowExtensions.getVendorApiLevel();
    } catch (final NoClassDefFoundError error) {
      if (policy == logPolicy) {
        Log.d(tag, "Embedding extension version not found");
      }
    } catch (final UnsupportedOperationException error) {
      if (policy == logPolicy) {
        Log.d(tag, "Stub Extension");
      }
    } catch (final NullPointerException error) {
      if (policy == logPolicy) {
        Log.d(tag, "Error with Extension implementation");
      }
    }
    return 0;
  }

  /** Logging tag. */
  public static final String TAG =
      ReflectionBridge.kotlinClassOf(ExtensionVersion.class).simpleName();
}
