/*
 * Handles the generate-invite button. It marks the shared busy flag and refreshes the UI, then
 * sends one invitation request carrying a saved request id, or reports an error through the
 * callback.
 */
package unnamed;

import android.view.View;

// Asks for an invite code; the request id is saved first so a retry returns the same code
public final class GenerateClickListener implements View.OnClickListener {
    /**
     * Single-element array shared with other listeners, so they all see and set the same busy
     * flag.
     */
    public final boolean[] busy;
    public final InvitationUiUpdater ui;
    public final SessionManager session;
    public final ActivationCallback callback;

    public GenerateClickListener(boolean[] busy, InvitationUiUpdater ui, SessionManager session, ActivationCallback callback) {
        this.busy = busy;
        this.ui = ui;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        busy[0] = true;
        ui.run();
        // While a session request is already in flight, a second one is not sent; the callback
        // gets only an error message.
        if (session.busy) {
            callback.populate(null, "请等待当前操作完成。");
            return;
        }
        String id = session.data.optString("pending_request");
        // A stored id is reused, so a repeated click after a failed request resends the same id.
        if (id.isEmpty()) {
            id = SessionManager.randomHex(16);
            try {
                session.data.put("pending_request", id);
                // If the id cannot be written to encrypted storage, the request is not sent, so an
                // id that was not saved is never sent.
                session.saveEncrypted();
            } catch (Exception e) {
                callback.populate(null, "无法安全保存使用资格，请检查设备存储空间后重试。");
                return;
            }
        }
        session.request("/v2/invitations", SessionManager.buildJson("request_id", id), true, callback);
    }
}
