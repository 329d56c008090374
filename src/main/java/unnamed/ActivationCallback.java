/*
 * Ends an activation attempt, treating a null error as success whatever the body holds, and never
 * reading the body itself.
 */
package unnamed;

import android.widget.EditText;
import android.widget.Toast;

import com.sydero.synco.MainActivity;

import org.json.JSONObject;

// 激活回调：无论成功失败，都关闭提交中状态并刷新 UI；成功时清空输入框，失败时弹 Toast
public final class ActivationCallback implements JsonPopulator {
    public final boolean[] busyFlag;
    public final EditText codeInput;
    public final InvitationUiUpdater onDone;

    public final MainActivity activity;

    public ActivationCallback(boolean[] busyFlag, EditText codeInput, InvitationUiUpdater onDone, MainActivity activity) {
        this.busyFlag = busyFlag;
        this.codeInput = codeInput;
        this.onDone = onDone;
        this.activity = activity;
    }

    @Override
    public final void populate(final JSONObject body, final String error) {
        // The flag is cleared before onDone.run so the refreshed UI no longer shows the submitting
        // state, and the toast only comes after that refresh.
        busyFlag[0] = false;
        if (error == null) {
            codeInput.setText("");
        }
        onDone.run();
        if (error != null) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }
    }
}
