/*
 * Predicate over Dialog objects that reports true when the dialog is not currently showing. Both
 * mode values behave the same, and any object that is not a Dialog causes a ClassCastException.
 */
package unnamed;

import android.app.Dialog;

import com.sydero.synco.MainActivity;

import java.util.function.Predicate;

public final class RemovePredicate implements Predicate {
    public final byte mode;

    public RemovePredicate(byte mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test(Object obj) {
        boolean isShowing;
        switch (this.mode) {
            case 0: {
                Dialog dialog = (Dialog) obj;
                int[] palette = MainActivity.colorPalette;
                isShowing = dialog.isShowing();
                break;
            }
            default: {
                Dialog dialog = (Dialog) obj;
                int[] palette = MainActivity.colorPalette;
                isShowing = dialog.isShowing();
                break;
            }
        }
        // Negated so that dismissed or hidden dialogs match.
        return !isShowing;
    }
}
