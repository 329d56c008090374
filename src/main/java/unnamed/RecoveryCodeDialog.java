/*
 * Handles a JSON response by forwarding it to the wrapped callback and then, only when no error is
 * given, showing the stored credential as a recovery code. The dialog shows the code as selectable
 * text, and its positive button copies it.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.TextView;

import com.sydero.synco.MainActivity;

import java.util.Locale;

import org.json.JSONObject;

public final class RecoveryCodeDialog implements JsonPopulator {
    public final ActivationCallback callback;
    public final MainActivity activity;
    public final SessionManager keyStore;

    public RecoveryCodeDialog(ActivationCallback callback, MainActivity activity, SessionManager keyStore) {
        this.callback = callback;
        this.activity = activity;
        this.keyStore = keyStore;
    }

    @Override
    public final void populate(JSONObject res, String error) {
        // The callback runs before the error check, so it also receives failures.
        callback.populate(res, error);
        if (error == null) {
            // The regex adds a dash after each eight-character run that has a character after it.
            // A 20-character credential becomes XXXXXXXX-XXXXXXXX-XXXX with no trailing dash, and
            // Locale.ROOT keeps upper-casing independent of the device language.
            final var code = keyStore.getCredential().replaceAll("(.{8})(?=.)", "$1-").toUpperCase(Locale.ROOT);
            final var msg =
                    "请妥善保存，换机或卸载后可用它恢复资格和剩余邀请名额。持有码的人可使用同一资格，请勿发给朋友。\n\n"
                            + code;
            final var activity = this.activity;
            TextView tv = ColorUtil.textView(activity, msg, 15.0F, false);
            tv.setTextIsSelectable(true);
            tv.setPadding(activity.dp(24.0F), activity.dp(12.0F), activity.dp(24.0F), activity.dp(12.0F));
            // The close button's listener is null, so it only dismisses the dialog. The copy
            // button gets the same dashed code that is shown.
            ColorUtil.showDialog(activity, new AlertDialog.Builder(activity)
                    .setTitle("恢复码").setView(tv)
                    .setNegativeButton("关闭", null)
                    .setPositiveButton("复制恢复码", new CopyTextListener(activity, code)));
        }
    }
}
