package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.sydero.synco.MainActivity;

/**
 * Shows a four-item menu. SpecItemClickListener receives the clicked index, so the item order
 * matters. The shared flags array is passed through as the same instance.
 */
public final class SpecMenuClickListener implements View.OnClickListener {
    public final SessionManager session;
    public final ActivationCallback inviter;
    public final InvitationUiUpdater controller;
    public final boolean[] flags;
    public final MainActivity activity;
    public SpecMenuClickListener(InvitationUiUpdater controller, ActivationCallback inviter, SessionManager session, MainActivity activity, boolean[] flags) {
        this.activity=activity;
        this.flags=flags;
        this.controller=controller; this.session=session;
        this.inviter=inviter; }
    @Override public final void onClick(View v) {
        ColorUtil.showDialog(activity,new AlertDialog.Builder(activity).setTitle("使用资格").setItems(new String[]{"保存恢复码","刷新资格","清除此机资格","删除资格与使用资料"},new SpecItemClickListener(controller,inviter,session,activity,flags)).setNegativeButton("取消",null));
    }
}
