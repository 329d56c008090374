/*
 * Click handler that shares the session's invitation code as plain text through the system share
 * chooser, with the code on its own line inside a fixed message. Nothing happens when the session
 * data holds an empty invitation.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.sydero.synco.MainActivity;

public final class InviteShareListener implements View.OnClickListener {
    public final SessionManager sessionManager;
    public final MainActivity activity;

    public InviteShareListener(SessionManager sessionManager, MainActivity mainActivity) {
        this.sessionManager = sessionManager;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        String invitation = this.sessionManager.data.optString("invitation");
        if (invitation.isEmpty()) {
            return;
        }
        this.activity.startActivity(Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", "邀请你使用 Synco · 切分光影节拍器。输入免费邀请码，即可解锁所有功能：\n" + invitation + "\n每个邀请码仅可使用一次，无需注册或验证邮箱。"), "分享 Synco 邀请码"));
    }
}
