/*
 * Opens the qualification menu dialog, building a fresh item listener on each click with the same
 * UI updater, callback, session and activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.sydero.synco.MainActivity;

/**
 * Shows a four-item menu. QualificationItemClickListener receives the clicked index, so the item order
 * matters. The shared busy array is passed through as the same instance.
 */
public final class QualificationMenuClickListener implements View.OnClickListener {
    public final SessionManager session;
    public final ActivationCallback callback;
    public final InvitationUiUpdater ui;
    public final boolean[] busy;
    public final MainActivity activity;
    public QualificationMenuClickListener(InvitationUiUpdater ui, ActivationCallback callback, SessionManager session, MainActivity activity, boolean[] busy) {
        this.activity=activity;
        this.busy=busy;
        this.ui=ui; this.session=session;
        this.callback=callback; }
    @Override public final void onClick(View v) {
        // The cancel button has a null listener, so choosing it only closes the menu and leaves
        // busy untouched.
        ColorUtil.showDialog(activity,new AlertDialog.Builder(activity).setTitle("使用资格").setItems(new String[]{"保存恢复码","刷新资格","清除此机资格","删除资格与使用资料"},new QualificationItemClickListener(ui,callback,session,activity,busy)).setNegativeButton("取消",null));
    }
}
