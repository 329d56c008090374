/*
 * Handles a dialog click by raising a shared in-flight flag, running the UI updater, and then
 * starting a session request through SessionManager. Action 0 takes the logout path. Any other
 * value calls fetchProfile, with a SessionCallback whose mode byte differs from the logout one.
 */
package unnamed;

import android.content.DialogInterface;

import org.json.JSONObject;

// Handles the two confirm dialogs: action 0 logs out, any other action deletes the account
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final byte action;
    /**
     * A one-slot array, so the flag written here is seen by whoever holds the same array.
     */
    public final boolean[] inFlight;
    public final InvitationUiUpdater afterAccepted;
    public final SessionManager sessionManager;
    public final ActivationCallback callback;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                inFlight[0] = true;
                afterAccepted.run();
                // With a session token the logout goes to the server. Without one, local state is
                // reset and the callback receives an empty object with no error straight away.
                if (this.sessionManager.hasSession()) {
                    this.sessionManager.request("/v2/logout", new JSONObject(), true, new SessionCallback(this.sessionManager, callback, (byte) 1));
                    return;
                }
                this.sessionManager.reset();
                callback.populate(new JSONObject(), null);
                return;
            default:
                inFlight[0] = true;
                afterAccepted.run();
                this.sessionManager.fetchProfile(new SessionCallback(this.sessionManager, callback, (byte) 2));
                return;
        }
    }

    public ConfirmClickListener(boolean[] inFlight, InvitationUiUpdater afterAccepted, SessionManager sessionManager, ActivationCallback callback, byte action) {
        super();
        this.action = action;
        this.inFlight = inFlight;
        this.afterAccepted = afterAccepted;
        this.sessionManager = sessionManager;
        this.callback = callback;
    }

}
