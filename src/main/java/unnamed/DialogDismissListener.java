/*
 * When a dialog is dismissed, calls the activity's showSettings if the activity is not destroyed
 * and its settings dialog is set and showing.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import com.sydero.synco.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
	public final MainActivity activity;

	public DialogDismissListener(MainActivity activity) {
		super();this.activity=activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// A destroyed activity is skipped entirely, so its settings dialog is never inspected.
		if (!this.activity.isDestroyed()) {
			Dialog settingsDialog=this.activity.settingsDialog;
			if (settingsDialog!=null && settingsDialog.isShowing()) {
				this.activity.showSettings(); }
		}

	}
}
