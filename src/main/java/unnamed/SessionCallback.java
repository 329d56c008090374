/*
 * Chains a follow-up step onto a finished session request, forwarding either the error or the
 * final result to next.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Follows up a finished request. An error always passes straight on. On success mode 0 (after
 * /v2/activate) backs up the credential while unlocked, mode 1 (after /v2/logout) resets this
 * device, and mode 2 (after a fresh profile) deletes the account.
 */
public final class SessionCallback implements JsonPopulator {
    public final SessionManager session;
    public final JsonPopulator next;
    public final byte mode;

    public SessionCallback(SessionManager session, JsonPopulator next, byte mode) {
        this.session = session;
        this.next = next;
        this.mode = mode;
    }

    @Override
    public final void populate(JSONObject json, String error) {
        if (error != null) {
            next.populate(null, error);
            return;
        }
        switch (mode) {
            case 0:
                if (session.isUnlocked()) {
                    // next then hears the backup's outcome instead of the activation's json.
                    session.backupCredential(next);
                } else {
                    next.populate(json, null);
                }
                return;
            case 1:
                // The reset happens before next runs, so next sees this device already cleared.
                session.reset();
                next.populate(json, null);
                return;
            default:
                // The delete request reports to next directly, so next never receives the profile
                // json.
                session.request("/v2/delete", new JSONObject(), true, next);
        }
    }
}
