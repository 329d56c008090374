/*
 * Dialog button listener that copies a fixed text to the clipboard as plain text and confirms with
 * a short toast.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.widget.Toast;

import com.sydero.synco.MainActivity;

public final class CopyTextListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String text;

    public CopyTextListener(MainActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is not read, so any button wired to this listener copies the same
        // text given at construction.
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("恢复码", text));
        Toast.makeText(activity, "已复制恢复码", Toast.LENGTH_SHORT).show();
    }
}
