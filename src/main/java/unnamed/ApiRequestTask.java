/*
 * Sends payload as JSON text to path through session.vault, then reduces the outcome to three
 * values: the parsed body, the HTTP status and a user-facing error message, which is null on
 * success. Each run posts exactly one SessionUpdateTask to the UI thread of session.activity. That
 * task carries those values together with the original path, payload, authenticated flag, epoch
 * and listener. Every field is fixed in the constructor and is only read in run.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Runs one invite request and always ends by posting a SessionUpdateTask to the activity's UI
 * thread, whether the request succeeded or failed.
 */
public final class ApiRequestTask implements Runnable {
    /**
     * Provides the vault that sends the request and the activity whose UI thread receives the
     * result, and is handed on to the update task.
     */
    public final SessionManager session;
    public final String path;
    public final JSONObject payload;
    /**
     * Decides whether sessionToken goes with the request, and is also forwarded unchanged to the
     * update task.
     */
    public final boolean authenticated;
    public final String sessionToken;
    /**
     * run never reads epoch itself and only forwards it to SessionUpdateTask.
     */
    public final long epoch;
    public final JsonPopulator listener;

    public ApiRequestTask(SessionManager session, String path, JSONObject payload, boolean authenticated, String sessionToken, long epoch, JsonPopulator listener) {
        this.session = session;
        this.path = path;
        this.payload = payload;
        this.authenticated = authenticated;
        this.sessionToken = sessionToken;
        this.epoch = epoch;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The update task receives these starting values when postJson throws: a null body and
        // status 0, with the error set in the catch.
        JSONObject body = null;
        String error = null;
        int statusCode = 0;

        try {
            // The session token is sent only when authenticated is set. Otherwise null is passed in
            // its place.
            ApiResponse response = session.vault.postJson(
                path,
                payload.toString(),
                authenticated ? sessionToken : null
            );
            statusCode = response.statusCode;
            // A non-JSON body throws here and is reported as a connection failure. Body then stays
            // null, but statusCode keeps the server status.
            body = new JSONObject(response.body);
            // Any non-200 status maps the server's "error" code to a user message. A missing or
            // unknown code gets the default message. Body stays set for the update task.
            if (statusCode != 200) {
                switch (body.optString("error")) {
                    case "invitation_unavailable":
                    case "invalid_code":
                        error = "邀请码无效或已被使用。";
                        break;
                    case "verification_failed":
                        error = "验证码错误、已过期或已使用。";
                        break;
                    case "recent_verification_required":
                        error = "请刷新使用资格后重试。";
                        break;
                    case "email_rate_limited":
                    case "too_many_requests":
                        error = "操作较频繁，请稍后再试。";
                        break;
                    case "activation_required":
                        error = "请先输入邀请码解锁完整功能。";
                        break;
                    case "invitation_quota_reached":
                        error = "三个邀请码都已生成，已发出的未使用邀请码仍可使用。";
                        break;
                    case "invalid_email":
                        error = "请输入有效的邮箱地址。";
                        break;
                    case "invalid_credential":
                    case "unauthorized":
                        error = "未找到有效资格，请核对恢复码或重试上次邀请。";
                        break;
                    default:
                        error = "暂时无法完成操作，请稍后重试。";
                        break;
                }
            }
        } catch (Exception exception) {
            // statusCode keeps the server status if the failure happened after the response arrived
            error = "暂时无法连接邀请服务，请检查网络后重试。";
        }

        // Posted on every path, including after an exception. StatusCode is 0 when postJson itself
        // threw.
        session.activity.runOnUiThread(new SessionUpdateTask(
            session,
            epoch,
            error,
            statusCode,
            authenticated,
            body,
            path,
            payload,
            listener
        ));
    }
}
