/*
 * Toggles a shared recovery-mode flag, clears the entry field, then redraws.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

// Switches the invite screen between invite-code and recovery-code entry
public final class RestoreClickListener implements View.OnClickListener {
    public final boolean[] recoveryMode;
    public final EditText input;
    public final InvitationUiUpdater ui;

    public RestoreClickListener(boolean[] recoveryMode, EditText input, InvitationUiUpdater ui) {
        this.recoveryMode = recoveryMode;
        this.input = input;
        this.ui = ui;
    }

    @Override
    public final void onClick(View view) {
        recoveryMode[0] = !recoveryMode[0];
        // Cleared so that text typed for one kind of code is not left in the other mode.
        input.setText("");
        // Redraws last, so the UI reads the flag already flipped.
        ui.run();
    }
}
