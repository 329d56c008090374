/*
 * Applies the outcome of one API call to the shared session state, then updates the UI and
 * notifies the caller. Results from an older session generation, or for a destroyed activity, are
 * dropped. Otherwise the session data is rewritten according to the request path and saved; any
 * exception rolls the data back and replaces the error with a fixed message. Past the staleness
 * check, the callback gets either the response with a null error or null with an error.
 */
package unnamed;

import com.sydero.synco.MainActivity;

import java.io.IOException;

import org.json.JSONObject;

public final class SessionUpdateTask implements Runnable {

    public final SessionManager session;
    public final long generation;
    public final String errorMessage; 
    public final int statusCode; 
    public final boolean unauthorized;
    public final JSONObject response; 
    public final String path; 
    public final JSONObject request;
    public final JsonPopulator callback; 

    public SessionUpdateTask(SessionManager session, long generation, String errorMessage,
                                    int statusCode, boolean unauthorized, JSONObject response,
                                    String path, JSONObject request, JsonPopulator callback) {
        this.session = session;
        this.generation = generation;
        this.errorMessage = errorMessage;
        this.statusCode = statusCode;
        this.unauthorized = unauthorized;
        this.response = response;
        this.path = path;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        MainActivity activity = session.activity;
        // Busy is cleared before the staleness check, so it is reset even when the result is
        // dropped.
        session.busy = false;
        if (generation != session.epoch || activity.isDestroyed()) {
            return;
        }

        // Changes are made on a copy so that a failure can restore the previous state
        JSONObject previousData = session.data;
        String error;
        try {
            session.data = new JSONObject(session.data.toString());
            // A 401 flagged as unauthorized drops the token and expiry and locks the account, and
            // this is saved even when an error message is also present.
            if (statusCode == 401 && unauthorized) {
                session.data.remove("session_token");
                session.data.remove("session_expires");
                session.data.put("unlocked", false);
                session.saveEncrypted();
            }
            error = errorMessage;
            if (error == null) {
                session.mergeQuota(response);
                if (response.has("session_token")) {
                    // Raising the epoch makes any task still holding the previous generation
                    // return early.
                    session.epoch++;
                    // A response for a different account than the stored one discards all stored
                    // data first; an empty stored account id keeps the data.
                    if (!session.data.optString("account_id").isEmpty()
                            && !session.data.optString("account_id").equals(response.getString("account_id"))) {
                        session.data = new JSONObject();
                    }
                    session.data.put("service", ApiClient.SERVICE);
                    session.data.put("session_token", response.getString("session_token"));
                    // Expiry is stored as absolute seconds, computed as current milliseconds
                    // divided by 1000 plus expires_in; for example, 1,000,000 s now plus 3600
                    // gives 1,003,600.
                    long expiresAt = System.currentTimeMillis() / 1000L + response.getLong("expires_in");
                    session.data.put("session_expires", expiresAt);
                    session.data.put("account_id", response.getString("account_id"));
                    if (response.has("email")) {
                        session.data.put("email", response.getString("email"));
                    }
                    if (path.startsWith("/v2/access/")) {
                        session.data.put("credential", request.getString("credential"));
                        session.data.put("credential_registered", true);
                    }
                    session.data.put("unlocked", response.getBoolean("unlocked"));
                    session.mergeQuota(response);
                    session.saveEncrypted();
                } else if (path.equals("/v2/profile")) {
                    // A profile for another account throws, so the catch restores the previous
                    // data and reports the fixed error.
                    if (!session.data.getString("account_id").equals(response.getString("account_id"))) {
                        throw new IOException();
                    }
                    session.data.put("unlocked", response.getBoolean("unlocked"));
                    session.saveEncrypted();
                } else if (path.equals("/v2/activate")) {
                    session.data.put("unlocked", response.getBoolean("unlocked"));
                    session.saveEncrypted();
                } else if (path.equals("/v2/invitations")) {
                    session.data.put("invitation", response.getString("code"));
                    session.data.remove("pending_request");
                    session.saveEncrypted();
                } else if (path.equals("/v2/access/backup")) {
                    session.data.put("credential_registered", true);
                    session.saveEncrypted();
                } else if (path.equals("/v2/delete")) {
                    session.reset();
                }
            }
        } catch (Exception ex) {
            // Any failure, including a failed save, restores the object that was in place before
            // the copy.
            session.data = previousData;
            error = "\u65e0\u6cd5\u5b89\u5168\u4fdd\u5b58\u8d26\u53f7\u72b6\u6001\uff0c\u5df2\u4fdd\u7559\u539f\u767b\u5f55\u72b6\u6001\u4e0e\u5f85\u91cd\u8bd5\u9080\u8bf7\uff0c\u8bf7\u68c0\u67e5\u5b58\u50a8\u7a7a\u95f4\u540e\u91cd\u8bd5\u3002";
        }
        activity.refreshSession();
        activity.cardView.invalidate();
        // After a rollback, the callback gets null as the response even though the server call
        // itself succeeded.
        callback.populate(error != null ? null : response, error);
    }
}
