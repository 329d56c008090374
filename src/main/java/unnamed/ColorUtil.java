/*
 * Static helpers for the activity's UI: themed text views and backgrounds, alpha arithmetic on
 * ARGB ints, dialogs the activity tracks, free-area layout, a network wait and privacy consent.
 * Dialogs go through showDialog, so trackDialog registers them in activity.dialogs and reruns
 * layoutDialogs. retryWhenOnline relies on pendingWait to keep at most one wait dialog open.
 * Consent is a single int in one preferences file, read by hasConsent and written by
 * showPrivacyPrompt.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import com.sydero.synco.MainActivity;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Shared UI helpers: text views, colours, dialogs, free-area layout, network wait and consent.
 */
public abstract class ColorUtil {
    /**
     * Display order of the four styles in the settings sheet.
     */
    public static final int[] styleOrder = {0, 1, 3, 2};
    /**
     * Labels by style: lens sweep, liquid blob, glow line, saturated blob.
     */
    public static final String[] styleNames = {"镜光扫影", "流体光团", "光线脉动", "浓彩光团"};
    public static final Symbol takenMarker = new Symbol("TAKEN", (byte) 3);
    /**
     * The dialog of the network wait still open, if any.
     */
    public static AlertDialog pendingWait;

    /**
     * The text colour is read from the activity once, so a view built before a theme change keeps
     * the old colour.
     */
    public static TextView textView(MainActivity activity, String text, float sp, boolean bold) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(activity.textColor());
        if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }

    /**
     * Replaces the alpha of color with a, clamped to 0..1.
     */
    public static int withAlpha(int color, float a) {
        // Example: withAlpha(0x80FF0000, 0.5f) keeps 0xFF0000 and rounds 0.5*255 = 127.5 to 128
        // (0x80), giving 0x80FF0000. An a of 2 clamps to 1 and gives alpha 0xFF. The rounded int
        // is shifted before the OR.
        return (color & 0xFFFFFF) | Math.round(Math.max(0, Math.min(1, a)) * 255) << 24;
    }

    /**
     * Multiplies the existing alpha of color by f.
     */
    public static int scaleAlpha(int color, float f) {
        // Example: an alpha of 0x80 (128) with f 0.5 gives 128/255*0.5 ≈ 0.251, which becomes 64
        // (0x40). An f large enough to pass 1 clamps at full alpha.
        return withAlpha(color, Color.alpha(color) / 255f * f);
    }

    public static Drawable roundedBackground(MainActivity activity, float radiusDp, boolean flag) {
        GradientDrawable background = new GradientDrawable();
        // The radius is converted from dp through the activity, and the fill colour is picked from
        // the current theme when the drawable is built.
        background.setCornerRadius(activity.dp(radiusDp));
        background.setColor(activity.isDarkTheme() ? 0xFF1E2128 : 0xFFFFFFFF);
        return background;
    }

    public static AlertDialog showDialog(MainActivity activity, AlertDialog.Builder builder) {
        // The dialog is created and shown here and then tracked, and callers get back that same
        // shown instance.
        AlertDialog dialog = builder.create();
        dialog.show();
        trackDialog(activity, dialog);
        return dialog;
    }

    /**
     * Tracks the dialog so it is laid out clear of hinges and dismissed with the activity.
     */
    public static void trackDialog(MainActivity activity, Dialog dialog) {
        // The contains check keeps a dialog from being listed twice when it is tracked again, yet
        // layout is redone on every call.
        if (!activity.dialogs.contains(dialog)) activity.dialogs.add(dialog);
        activity.layoutDialogs();
    }

    /**
     * The maximal rects of (0, 0, w, h) that no occupied rect covers, sorted by top then left.
     * Never empty: with nothing free it holds the whole area.
     */
    public static ArrayList<DoubleRect> freeSlots(double w, double h, ArrayList<DoubleRect> occupied) {
        // Starts from the whole area. Each occupied rect o then splits every free rect into its
        // overlaps with four strips: left of o, right of o, above o and below o. Example: w = h =
        // 10 and o = (4,4,6,6) yields (0,0,4,10), (6,0,10,10), (0,0,10,4) and (0,6,10,10).
        ArrayList<DoubleRect> free = new ArrayList<>();
        free.add(new DoubleRect(0, 0, w, h));
        for (DoubleRect o : occupied) {
            DoubleRect[] strips = {new DoubleRect(0, 0, o.left, h), new DoubleRect(o.right, 0, w, h), new DoubleRect(0, 0, w, o.top), new DoubleRect(0, o.bottom, w, h)};
            ArrayList<DoubleRect> next = new ArrayList<>();
            for (DoubleRect r : free) {
                for (DoubleRect s : strips) {
                    DoubleRect c = new DoubleRect(Math.max(r.left, s.left), Math.max(r.top, s.top), Math.min(r.right, s.right), Math.min(r.bottom, s.bottom));
                    // Pieces with zero or negative size are dropped, so a free rect touching an
                    // edge of o adds nothing from that side. Pieces of one rect may overlap, and
                    // only those wholly inside another are removed below.
                    if (c.width() > 0 && c.height() > 0) next.add(c);
                }
            }
            // Containment is pruned only after all occupied rects are applied, so free can grow up
            // to four times per occupied rect in the meantime.
            free = next;
        }
        ArrayList<DoubleRect> slots = new ArrayList<>();
        for (int i = 0; i < free.size(); i++) {
            DoubleRect a = free.get(i);
            boolean contained = false;
            // Quadratic pass: a is dropped as soon as some other rect holds it.
            for (int j = 0; j < free.size() && !contained; j++) {
                DoubleRect b = free.get(j);
                boolean bHoldsA = b.left <= a.left && b.top <= a.top && b.right >= a.right && b.bottom >= a.bottom;
                boolean aHoldsB = a.left <= b.left && a.top <= b.top && a.right >= b.right && a.bottom >= b.bottom;
                // Of two equal rects only the first is kept.
                contained = j != i && bHoldsA && (!aHoldsB || j < i);
            }
            if (!contained) slots.add(a);
        }
        // The sort is stable, so rects with the same top and left keep the order in which they
        // were produced. In the example, (0,0,4,10) stays before (0,0,10,4).
        slots.sort(Comparator.comparingDouble((DoubleRect r) -> r.top).thenComparingDouble(r -> r.left));
        // Reached when the occupied rects cover the area. For example, one occupied rect (0,0,w,h)
        // leaves every strip with zero width or height.
        if (slots.isEmpty()) slots.add(new DoubleRect(0, 0, w, h));
        return slots;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // A null capabilities result counts as offline; otherwise only the internet capability is
        // tested.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Shows a wait dialog until a network comes up, then runs retry; cancelling, a newer wait or
     * the activity's end runs giveUp instead. Each of these dismisses the dialog, and its dismiss
     * listener ends the wait, so exactly one of the two runs.
     */
    public static void retryWhenOnline(MainActivity activity, Runnable retry, RetryCallback giveUp) {
        // The older dialog's listener clears pendingWait only while it still names that dialog, so
        // it never clears this newer wait, whether it runs before or after pendingWait is
        // reassigned below. That older wait ends through its giveUp.
        if (pendingWait != null) pendingWait.dismiss();
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // The cancel button has no handler of its own: pressing it only dismisses, and the dismiss
        // listener then runs giveUp.
        AlertDialog dialog = showDialog(activity, new AlertDialog.Builder(activity).setMessage("网络未连接，联网后将自动继续。").setNegativeButton("取消", null));
        pendingWait = dialog;
        // A one-element array so the lambdas can share a flag; it stays false unless a network
        // arrives before the dialog is dismissed.
        boolean[] online = {false};
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // The flag is set before dismiss in the same posted runnable, so the dismiss
                // listener sees true and runs retry.
                activity.handler.post(() -> {
                    online[0] = true;
                    dialog.dismiss();
                });
            }
        };
        dialog.setOnDismissListener(d -> {
            if (pendingWait == dialog) pendingWait = null;
            // The callback is unregistered on every path out, since each of them dismisses the
            // dialog.
            manager.unregisterNetworkCallback(callback);
            (online[0] ? retry : giveUp).run();
        });
        // Registered after the dismiss listener is set, so if a default network is already up, the
        // immediate onAvailable closes a dialog whose listener is in place.
        manager.registerDefaultNetworkCallback(callback);
    }

    public static boolean hasConsent(MainActivity activity) {
        // Consent holds only when the stored int equals exactly the value that showPrivacyPrompt
        // writes. A missing key reads as 0, and any other stored value counts as no consent.
        return activity.getSharedPreferences("synco-privacy", Context.MODE_PRIVATE).getInt("seen", 0) == 2026112202;
    }

    /**
     * Consent is stored on accept only, so declining asks again at the next launch.
     */
    public static void showPrivacyPrompt(MainActivity activity, Runnable onAccept, Runnable onDecline) {
        // With setCancelable(false), back presses and outside taps can't close the prompt, so only
        // the two buttons end it.
        showDialog(activity, new AlertDialog.Builder(activity)
                .setTitle("隐私说明")
                .setMessage("使用邀请功能时，邀请码、恢复凭据和登录会话会发送到邀请服务器，用于验证和恢复使用资格。")
                .setCancelable(false)
                .setPositiveButton("同意", (d, which) -> {
                    // commit writes synchronously before onAccept runs, so a hasConsent check
                    // inside onAccept already sees the value.
                    activity.getSharedPreferences("synco-privacy", Context.MODE_PRIVATE).edit().putInt("seen", 2026112202).commit();
                    onAccept.run();
                })
                .setNegativeButton("不同意", (d, which) -> onDecline.run()));
    }

    public static ContextChain newContext(ContextChain scope, ContextChain add, boolean isNew) {
        // The result is scope plus add, where an element of add replaces one of scope that has the
        // same key.
        return scope.plus(add);
    }

    /**
     * Empty: it runs only for a context holding thread elements, and none does.
     */
    public static void resumeChain(ContinuationBase continuation, ContextChain context) {
    }
}
