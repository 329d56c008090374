/*
 * Handles the activate button by reading the trimmed code and sending it one of three ways. The
 * shared recovery flag and the session manager's state choose between a recovery-code restore, an
 * invitation code for a new session, or an access activation with a locally ensured credential.
 * Each branch that submits a code hands its outcome to ActivationCallback, either directly or
 * through a SessionCallback.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sydero.synco.MainActivity;

// 根据当前页面状态，点击后再决定走恢复流程还是邀请码激活和自动创建流程
public final class ActivateClickListener implements View.OnClickListener {
    public final EditText input;
    public final MainActivity activity;
    /**
     * Single-element arrays act as flags shared with the code that built this listener, and index
     * 0 is read and written in place.
     */
    public final boolean[] recoveryMode;
    public final boolean[] submitting;
    public final InvitationUiUpdater ui;
    public final SessionManager activator;
    public final ActivationCallback callback;

    public ActivateClickListener(EditText input, MainActivity activity, boolean[] recoveryMode, boolean[] submitting, InvitationUiUpdater ui, SessionManager activator, ActivationCallback callback) {
        this.input = input;
        this.activity = activity;
        this.recoveryMode = recoveryMode;
        this.submitting = submitting;
        this.ui = ui;
        this.activator = activator;
        this.callback = callback;
    }

    @Override
    // 处理激活按钮点击：按当前模式调用恢复码还原或邀请码激活
    public final void onClick(final View view) {
        final String code = this.input.getText().toString().trim();
        // An empty or whitespace-only code is stopped with a toast before submitting is raised, so
        // the UI never enters the submitting state for it.
        if (code.isEmpty()) {
            String message = this.recoveryMode[0]? "请输入恢复码。": "请输入邀请码。";
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            return;
        }
        // The flag is raised and the UI refreshed before any request starts, and every branch
        // below then passes callback on.
        this.submitting[0] = true;
        ui.run();
        if (this.recoveryMode[0]) {
            activator.restoreCredential(code, this.callback);
        } else if (activator.busy) {
            this.callback.populate(null, "请等待当前操作完成。");
        } else if (activator.hasSession() && activator.getCredential().isEmpty()) {
            activator.request("/v2/activate", SessionManager.buildJson("code", code), true, new SessionCallback(activator, this.callback, (byte) 0));
        } else {
            try {
                this.activator.request("/v2/access/activate", SessionManager.buildJson("code", code, "credential", this.activator.ensureCredential()), false, this.callback);
            } catch (final Exception e) {
                this.callback.populate(null, "无法安全保存使用资格，请检查设备存储空间后重试。");
            }
        }
    }
}
