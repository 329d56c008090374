/*
 * Static helpers that build CLAMP-mode linear and radial gradients from long color arrays, and
 * promote a playback service to the foreground. The long-color gradient constructors and the
 * three-argument startForeground need Android API level 29 or higher.
 */
package unnamed;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.sydero.synco.PlaybackService;

public abstract class ShaderUtils {
    public static LinearGradient createLinearGradient(float x0, float y0, float x1, float y1, long[] colors, float[] positions) {
        return new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP);
    }

    public static RadialGradient createRadialGradient(long[] colors, float[] positions) {
        // The unit radius centered at the origin means the shape must be sized by a transform
        // elsewhere.
        return new RadialGradient(0, 0, 1, colors, positions, Shader.TileMode.CLAMP);
    }

    public static void promoteToForeground(PlaybackService service, Notification notification) {
        // Declares the media-playback foreground type together with the service's fixed
        // notification id.
        service.startForeground(
                PlaybackService.NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
        );
    }
}
