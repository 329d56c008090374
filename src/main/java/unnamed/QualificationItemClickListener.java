/*
 * Dispatches one chosen menu item. The first two items start work at once, setting busy and
 * refreshing the UI before the request. The last two first ask for confirmation and pass the
 * choice on as mode 0 or 1.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sydero.synco.MainActivity;

// Items of the "使用资格" menu: 0 save the recovery code, 1 refresh, 2 clear this device, 3 delete
public final class QualificationItemClickListener implements DialogInterface.OnClickListener {
    public final InvitationUiUpdater ui;
    public final ActivationCallback callback;
    public final SessionManager session;
    public final MainActivity activity;
    public final boolean[] busy;

    public QualificationItemClickListener(InvitationUiUpdater ui, ActivationCallback callback, SessionManager session, MainActivity activity, boolean[] busy) {
        this.ui = ui;
        this.callback = callback;
        this.session = session;
        this.activity = activity;
        this.busy = busy;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                busy[0] = true;
                ui.run();
                // With a live session the credential is backed up directly; otherwise the profile
                // is fetched first. Both paths hand their result to a recovery code dialog.
                if (session.hasSession()) {
                    session.backupCredential(new RecoveryCodeDialog(callback, activity, session));
                } else {
                    session.fetchProfile(new RecoveryCodeDialog(callback, activity, session));
                }
                return;
            case 1:
                busy[0] = true;
                ui.run();
                // A refresh reports straight to the shared callback.
                session.fetchProfile(callback);
                return;
            default:
                // busy is left unchanged here; the same busy array and updater go to
                // ConfirmClickListener. which - 2 maps item 2 to mode 0 and item 3 to mode 1, and
                // the title also switches on which.
                ColorUtil.showDialog(activity, new AlertDialog.Builder(activity)
                        .setTitle(which == 2 ? "清除此机资格？" : "删除资格与使用资料？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new ConfirmClickListener(busy, ui, session, callback, (byte) (which - 2))));
        }
    }
}
