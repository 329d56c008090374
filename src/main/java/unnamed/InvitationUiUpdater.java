/*
 * Recomputes the whole invitation screen from the session state each time run is called, so it can
 * be run again after any change. Lock state picks between the entry controls (icon, title,
 * subtitle, code input, unlock and restore) and the unlocked controls (generate, invite code,
 * share). The one-element arrays are read at run time, so flag and dialog changes made after
 * construction show up on the next run. If the dialog is showing, it is then kept in the
 * activity's dialog list and the dialogs are laid out again.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydero.synco.MainActivity;

import java.util.ArrayList;

/**
 * Brings every invitation-screen widget into line with SessionManager. It updates views, so it has to
 * run on the UI thread.
 */
public final class InvitationUiUpdater implements Runnable {
    public final SessionManager state;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView statusView;
    /**
     * Only element 0 is read; true switches the status, hint and button texts to the recovery-code
     * mode.
     */
    public final boolean[] recoveryFlags;
    public final EditText codeInput;
    public final Button unlockButton;
    public final Button restoreButton;
    public final Button generateButton;
    public final TextView inviteCodeView;
    public final Button shareButton;
    public final Button infoView;
    /**
     * Element 0 true means a request is in progress; it disables the inputs and puts the waiting
     * text on the unlock button.
     */
    public final boolean[] busyFlags;
    /**
     * Element 0 holds the dialog, or null when there is none.
     */
    public final AlertDialog[] dialogHolder;
    public final MainActivity activity;

    public InvitationUiUpdater(
        SessionManager vault,
        ImageView iconView,
        TextView titleView,
        TextView subtitleView,
        TextView statusView,
        boolean[] recoveryFlags,
        EditText codeInput,
        Button unlockButton,
        Button restoreButton,
        Button generateButton,
        TextView inviteCodeView,
        Button shareButton,
        Button infoButton,
        boolean[] busyFlags,
        AlertDialog[] dialogHolder,
        MainActivity activity
    ) {
        state = vault;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.statusView = statusView;
        this.recoveryFlags = recoveryFlags;
        this.codeInput = codeInput;
        this.unlockButton = unlockButton;
        this.restoreButton = restoreButton;
        this.generateButton = generateButton;
        this.inviteCodeView = inviteCodeView;
        this.shareButton = shareButton;
        this.infoView = infoButton;
        this.busyFlags = busyFlags;
        this.dialogHolder = dialogHolder;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SessionManager vault = state;
        boolean unlocked = vault.isUnlocked();
        boolean locked = !unlocked;
        InviteUi.setVisible(iconView, locked);
        InviteUi.setVisible(titleView, locked);
        InviteUi.setVisible(subtitleView, locked);

        String statusText;
        // When vault is null, a fixed message shows whatever the lock state, and the unlock
        // button is disabled below.
        if (vault.vault != null) {
            if (unlocked) {
                // With an unlimited session the fixed unlimited text is used; otherwise the
                // remaining count, clamped at 0, is shown against 3, so a stored -1 shows as 0.
                String remaining = vault.hasSession() && vault.data.optBoolean("unlimited", false) 
                    ? "\u4e3b\u8d44\u683c \u00b7 \u53d1\u9080\u8bf7\u7801\u6b21\u6570\u4e0d\u9650" 
                    : "\u8fd8\u53ef\u751f\u6210 " + Math.max(0, vault.data.optInt("remaining", 0)) + " / 3 \u4e2a\u9080\u8bf7\u7801";
                // The status is a fixed first line, a newline, then the quota text.
                statusText = "\u628a\u4e0b\u4e00\u62cd\uff0c\u5206\u4eab\u7ed9\u670b\u53cb\u3002\n" + remaining;
            } else if (recoveryFlags[0]) {
                statusText = "\u8f93\u5165\u5df2\u4fdd\u5b58\u7684\u6062\u590d\u7801\u3002";
            } else {
                statusText = "\u4e00\u4efd\u9080\u8bf7\uff0c\u89e3\u9501\u66f4\u591a\u3002";
            }
        } else {
            statusText = "\u9080\u8bf7\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u9996\u9875\u8282\u62cd\u5668\u53ef\u6b63\u5e38\u4f7f\u7528\u3002";
        }
        statusView.setText(statusText);

        // The hint and the button texts below all follow the same recovery flag, so a mode switch
        // changes them together.
        codeInput.setHint(recoveryFlags[0] ? "\u8f93\u5165\u6062\u590d\u7801" : "\u8f93\u5165\u9080\u8bf7\u7801");

        InviteUi.setVisible(codeInput, locked);
        InviteUi.setVisible(unlockButton, locked);
        InviteUi.setVisible(restoreButton, locked);
        InviteUi.setVisible(generateButton, unlocked);

        // The code and the share button show only when unlocked and an invitation string is
        // stored; optString gives an empty string when the key is missing.
        boolean showCode = unlocked && !vault.data.optString("invitation").isEmpty();
        InviteUi.setVisible(inviteCodeView, showCode);
        InviteUi.setVisible(shareButton, unlocked && !vault.data.optString("invitation").isEmpty());
        // The info button stays reachable while locked whenever a session, a stored credential or
        // an error exists.
        InviteUi.setVisible(infoView, unlocked || vault.hasSession() || !vault.getCredential().isEmpty() || vault.error != null);

        unlockButton.setText(busyFlags[0] ? "\u8bf7\u7a0d\u5019\u2026" : (recoveryFlags[0] ? "\u6062\u590d\u6240\u6709\u529f\u80fd" : "\u89e3\u9501\u6240\u6709\u529f\u80fd"));
        restoreButton.setText(recoveryFlags[0] ? "\u8fd4\u56de\u9080\u8bf7\u7801" : "\u6062\u590d\u4f7f\u7528\u8d44\u683c");

        // Busy disables every input; unlock also needs vault.vault to be non-null.
        unlockButton.setEnabled(vault.vault != null && !busyFlags[0]);
        codeInput.setEnabled(!busyFlags[0]);
        restoreButton.setEnabled(!busyFlags[0]);
        infoView.setEnabled(!busyFlags[0]);

        // By Java precedence this reads (session and unlimited) or remaining above 0 or a pending
        // request, so a pending request alone keeps generating possible with 0 remaining.
        boolean canGenerate = vault.hasSession() && vault.data.optBoolean("unlimited", false) || Math.max(0, vault.data.optInt("remaining", 0)) > 0 || !vault.data.optString("pending_request").isEmpty();
        generateButton.setEnabled(!busyFlags[0] && canGenerate);
        // A stored pending request switches the label to the continue-generating text.
        generateButton.setText(!vault.data.optString("pending_request").isEmpty() ? "\u7ee7\u7eed\u751f\u6210\u4e0a\u6b21\u9080\u8bf7\u7801" : "\u751f\u6210\u9080\u8bf7\u7801");
        inviteCodeView.setText(vault.data.optString("invitation"));

        // Only while the dialog is showing: entries matching RemovePredicate are removed
        // from the activity's dialog list, the current dialog is added once, and the dialogs are
        // laid out again.
        AlertDialog dialog = dialogHolder[0];
        if (dialog != null && dialog.isShowing()) {
            MainActivity act = activity;
            AlertDialog currentDialog = dialogHolder[0];
            ArrayList dialogsList = act.dialogs;
            dialogsList.removeIf(new RemovePredicate((byte)0));
            if (!dialogsList.contains(currentDialog)) {
                dialogsList.add(currentDialog);
            }
            act.layoutDialogs();
        }
    }
}
