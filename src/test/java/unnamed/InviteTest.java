/*
 * Robolectric tests of the invite, restore and account menu flows in MainActivity and its
 * SessionManager (a.clock), run against the invite service from InviteServiceStandIn. That service
 * refuses invite codes and restores and answers 401 to the profile path, so the tests check how
 * the app reacts to refusals. setUp registers the keystore and points synco.service.base at one
 * server shared by the whole class; stopServer shuts it down. The helpers launch a connected
 * activity, store a session, open the invite screen and click buttons. The await helper polls
 * SessionManager.busy while draining the main looper, so callbacks from background requests run
 * before the asserts.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.sydero.synco.MainActivity;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import stubs.AndroidKeyStoreStandIn;
import stubs.InviteServiceStandIn;

/** Jobs 10-12 and the account rules, against the refusing invite-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    /**
     * The toast text expected whenever the service refuses a restore; three tests compare against
     * it.
     */
    private static final String REFUSED = "未找到有效资格，请核对恢复码或重试上次邀请。";
    /**
     * Static so one server serves every test; setUp starts it only while it is null, and
     * stopServer sets it back to null.
     */
    private static InviteServiceStandIn server;

    @Before public void setUp() throws Exception {
        AndroidKeyStoreStandIn.register();
        if (server == null) server = InviteServiceStandIn.start();
        server.trust();
        // Set again for every test because the ApiClient test changes this property and restores
        // it only in its finally block.
        System.setProperty("synco.service.base", server.base());
    }

    @AfterClass public static void stopServer() { server.stop(); server = null; }

    private static MainActivity launch(boolean consent) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Gives the active network the INTERNET capability, so the app sees a connected device.
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();   // a device with internet
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        // Stores the same value the consent test expects after accepting, so the privacy prompt is
        // treated as already answered.
        if (consent) app.getSharedPreferences("synco-privacy", 0).edit().putInt("seen", 2026112202).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A stored unlocked session written by the test itself: the stand-in never unlocks. */
    private static void storeSession(SessionManager sm) throws Exception {
        // Writes the session straight into sm.data, with token "t" and an expiry one hour ahead in
        // epoch seconds, then saveEncrypted persists it for a new SessionManager to read.
        sm.data.put("service", ApiClient.SERVICE).put("session_token", "t").put("unlocked", true)
                .put("session_expires", System.currentTimeMillis() / 1000 + 3600);
        sm.saveEncrypted();
    }

    private static void await(SessionManager sm) throws InterruptedException {
        idle();
        // Polls at most 1500 times at 10 ms, about 15 s, draining the main looper each round; the
        // test fails if the manager is still busy.
        for (int i = 0; i < 1500 && sm.busy; i++) { Thread.sleep(10); idle(); }
        assertFalse(sm.busy);
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static AlertDialog latest() { return ShadowAlertDialog.getLatestAlertDialog(); }

    /** The invite screen's column: 4 input, 5 unlock, 6 restore, 7 generate, 9 share, 10 menu. */
    private static LinearLayout openInviteScreen(MainActivity a) {
        // Runs TickTask with argument 2, which must leave the invite screen as the latest dialog;
        // its ScrollView's first child is the column.
        new TickTask(a, (byte) 2).run();
        return (LinearLayout) ((ScrollView) shadowOf(latest()).getView()).getChildAt(0);
    }

    /**
     * Upper-cases the code and puts a dash after each 8 characters, except at the very end:
     * "0123456789abcdef01" becomes "01234567-89ABCDEF-01".
     */
    private static String grouped(String credential) { return credential.toUpperCase().replaceAll("(.{8})(?=.)", "$1-"); }

    /**
     * Drains the looper after the click, so work posted by the button runs before the next assert.
     */
    private static void click(AlertDialog d, int which) { d.getButton(which).performClick(); idle(); }

    @Test public void consentDeclineWritesNothingAcceptStoresAndRunsStartup() throws Exception {
        MainActivity a = launch(false);
        // The session is stored before the decline, so the test can check that declining keeps it
        // and starts no request.
        storeSession(a.clock);
        click(latest(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.getSharedPreferences("synco-privacy", 0).contains("seen"));
        assertFalse(a.clock.busy);
        assertTrue(a.clock.hasSession());
        // Without a stored consent value, the second launch must show the privacy prompt again.
        MainActivity b = launch(false);     // asked again; the stored session is loaded
        assertEquals("隐私说明", shadowOf(latest()).getTitle());
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2026112202, b.getSharedPreferences("synco-privacy", 0).getInt("seen", 0));
        await(b.clock);
        assertFalse(b.clock.hasSession());  // the start-up refresh reached the service, whose 401 dropped the token
    }

    @Test public void inviteCodeAndRecoveryCodeAreRefusedAndStayLocked() throws Exception {
        MainActivity a = launch(true);
        LinearLayout ui = openInviteScreen(a);
        EditText input = (EditText) ui.getChildAt(4);
        Button unlock = (Button) ui.getChildAt(5);
        // The service refuses this invite code, which should give the invalid-invite toast.
        input.setText("FRIEND-42");
        unlock.performClick();
        await(a.clock);
        assertEquals("邀请码无效或已被使用。", ShadowToast.getTextOfLatestToast());
        assertFalse(a.clock.isUnlocked());
        // Restore mode changes the unlock button's label to the restore text.
        ui.getChildAt(6).performClick();    // RestoreClickListener
        assertEquals("恢复所有功能", unlock.getText().toString());
        // Checks three malformed codes: 63 characters, 64 with a non-hex 'g', and 66 characters.
        // Each should be rejected with the incomplete-code toast, with no wait for a reply.
        for (String bad : new String[]{"ab".repeat(31) + "a", "ab".repeat(31) + "ag", "ab".repeat(33)}) {
            input.setText(bad);
            unlock.performClick();
            assertEquals("请输入完整的恢复码。", ShadowToast.getTextOfLatestToast());
        }
        // The device's own credential, grouped and padded with spaces, must pass the local check,
        // so the refusal that follows comes from the service.
        input.setText(" " + grouped(a.clock.getCredential()).replace("-", "- ") + " ");   // normalised, then sent
        unlock.performClick();
        await(a.clock);
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        assertFalse(a.clock.isUnlocked());
    }

    @Test public void shareAndGenerateKeepTheRequestIdAndA401Locks() throws Exception {
        MainActivity a = launch(true);
        storeSession(a.clock);
        // A stored invitation should make the generate button visible and go into the shared text.
        a.clock.data.put("invitation", "INV-7Q2K");
        LinearLayout ui = openInviteScreen(a);
        View generate = ui.getChildAt(7);
        assertEquals(View.VISIBLE, generate.getVisibility());
        ui.getChildAt(9).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, and its text must contain
        // the invitation.
        Intent shared = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("INV-7Q2K"));
        generate.performClick();
        String id = a.clock.data.optString("pending_request");
        // The pending request id must be 32 lowercase hex characters.
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(id, new SessionManager(a).data.optString("pending_request"));   // saved before sending
        await(a.clock);
        // The service's 401 must clear the token, the expiry and the unlocked flag, and hide the
        // generate button.
        assertFalse(a.clock.hasSession() || a.clock.data.has("session_expires") || a.clock.isUnlocked());
        assertEquals(View.GONE, generate.getVisibility());
        storeSession(a.clock);
        generate.performClick();
        // With a new session, generating again reuses the pending id rather than creating a new
        // one.
        assertEquals(id, a.clock.data.optString("pending_request"));
        await(a.clock);
    }

    @Test public void qualificationMenuRefreshDeleteAndClear() throws Exception {
        MainActivity a = launch(true);
        a.clock.ensureCredential();
        storeSession(a.clock);
        LinearLayout ui = openInviteScreen(a);
        // Child 10 opens the account menu; by this file's calls, item 0 saves the code, 1
        // refreshes, 2 clears this device and 3 deletes.
        ui.getChildAt(10).performClick();
        shadowOf(latest()).clickOnItem(1);   // refresh: /v2/profile answered 401
        await(a.clock);
        assertFalse(a.clock.hasSession());
        ui.getChildAt(10).performClick();
        shadowOf(latest()).clickOnItem(3);   // delete: a fresh session first, which the stand-in refuses
        assertEquals("删除资格与使用资料？", shadowOf(latest()).getTitle());
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        await(a.clock);
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        // A refused delete must leave the credential in place.
        assertFalse(a.clock.getCredential().isEmpty());
        ui.getChildAt(10).performClick();
        shadowOf(latest()).clickOnItem(2);   // clear this device: no session left, so reset locally
        assertEquals("清除此机资格？", shadowOf(latest()).getTitle());
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", a.clock.getCredential());
        // Clearing the device must remove the encrypted entry and hide the menu button.
        assertFalse(a.clock.prefs.contains("encrypted"));
        assertEquals(View.GONE, ui.getChildAt(10).getVisibility());
    }

    @Test public void saveRecoveryCodeIsRefusedOrShownAndCopied() throws Exception {
        MainActivity a = launch(true);
        String code = grouped(a.clock.ensureCredential());
        LinearLayout ui = openInviteScreen(a);
        ui.getChildAt(10).performClick();
        AlertDialog menu = latest();
        shadowOf(menu).clickOnItem(0);       // no session: restore first, which the stand-in refuses
        await(a.clock);
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        // After the refusal the menu is still the latest dialog, so no code dialog appeared.
        assertSame(menu, latest());
        // Takes the callback from the unlock button's listener and calls populate with empty JSON
        // and no error, as the app would after a successful backup.
        ActivationCallback cb = ((ActivateClickListener) shadowOf(ui.getChildAt(5)).getOnClickListener()).callback;
        new RecoveryCodeDialog(cb, a, a.clock).populate(new JSONObject(), null);   // as after a successful backup
        assertTrue(((TextView) shadowOf(latest()).getView()).getText().toString().endsWith(code));
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        // The positive button must copy the grouped code to the clipboard and confirm this with a
        // toast.
        assertEquals(code, a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制恢复码", ShadowToast.getTextOfLatestToast());
    }

    @Test public void offlineRequestWaitsThenGivesUpOrRetriesWhenOnline() throws Exception {
        MainActivity a = launch(true);
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        // Marks the default network inactive, so the app treats the device as offline.
        shadowOf(cm).setDefaultNetworkActive(false);
        LinearLayout ui = openInviteScreen(a);
        ((EditText) ui.getChildAt(4)).setText("FRIEND-42");
        Button unlock = (Button) ui.getChildAt(5);
        unlock.performClick();
        // The offline request must show a waiting dialog and disable the unlock button while it
        // waits.
        assertEquals("网络未连接，联网后将自动继续。", shadowOf(latest()).getMessage());
        assertFalse(unlock.isEnabled());
        // Cancelling the wait must show the offline toast, re-enable the button and unregister the
        // network callback.
        click(latest(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("网络未连接，请联网后重试。", ShadowToast.getTextOfLatestToast());
        assertTrue(unlock.isEnabled());
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        unlock.performClick();
        AlertDialog wait = latest();
        shadowOf(cm).setDefaultNetworkActive(true);
        // Turns the network back on and calls onAvailable on the registered callback by hand; the
        // queued request must then go out and close the waiting dialog.
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(cm.getActiveNetwork());
        await(a.clock);
        assertFalse(wait.isShowing());
        assertEquals("邀请码无效或已被使用。", ShadowToast.getTextOfLatestToast());
    }

    @Test public void sessionUpdateDropsStaleResultsAndMergesASession() throws Exception {
        MainActivity a = launch(true);
        SessionManager sm = a.clock;
        String[] got = {"none"};
        // Records the session token on success or the error text on failure; "none" means the
        // listener was never called.
        JsonPopulator listener = (json, error) -> got[0] = error == null ? json.optString("session_token") : error;
        sm.data.put("session_token", "old");
        sm.request("/v2/profile", new JSONObject(), true, listener);
        // The reset happens after the request is sent and before its answer arrives, so the answer
        // carries an old epoch and must not reach the listener.
        sm.reset();                          // the answer now belongs to a stale epoch
        await(sm);
        assertEquals("none", got[0]);
        String credential = "0f".repeat(32);
        JSONObject body = new JSONObject().put("session_token", "tok").put("expires_in", 3600)
                .put("account_id", "acc").put("unlocked", false).put("remaining", 2);
        long epoch = sm.epoch;
        // Runs SessionUpdateTask directly with status 200 and the current epoch. The listener must
        // get the token, the epoch must rise by one, and the credential, registered flag,
        // remaining count and expiry (now plus expires_in) must be persisted.
        new SessionUpdateTask(sm, epoch, null, 200, false, body, "/v2/access/restore",
                SessionManager.buildJson("credential", credential), listener).run();
        assertEquals("tok", got[0]);
        assertEquals(epoch + 1, sm.epoch);
        JSONObject stored = new SessionManager(a).data;
        assertEquals(credential, stored.getString("credential"));
        assertTrue(stored.getBoolean("credential_registered"));
        assertEquals(2, stored.getInt("remaining"));
        assertEquals(System.currentTimeMillis() / 1000 + 3600, stored.getLong("session_expires"), 5);
    }

    @Test public void apiClientChecksPathBodySizeAndBaseAddress() throws Exception {
        ApiClient client = new ApiClient((byte) 1);
        // Four bad paths: a ".." step, an upper-case letter, the v1 prefix and a query string;
        // each must fail before any request with "Invalid API path".
        for (String path : new String[]{"/v2/../admin", "/v2/Profile", "/v1/profile", "/v2/profile?x=1"}) {
            assertEquals("Invalid API path", assertThrows(IOException.class, () -> client.postJson(path, "{}", null)).getMessage());
        }
        // The 6-character opening, 2040 x's and the 2-character close make 2048 bytes, which is
        // accepted and sent; token "t" draws the service's 401.
        String full = "{\"a\":\"" + "x".repeat(2040) + "\"}";             // 2048 bytes: sent
        assertEquals(401, client.postJson("/v2/profile", full, "t").statusCode);
        // 'é' takes two bytes in UTF-8, so 2048 characters become 2049 bytes, and the limit is
        // counted in bytes.
        String over = "{\"a\":\"" + "x".repeat(2039) + "é\"}";            // 2048 chars, 2049 bytes
        assertEquals("Request too large", assertThrows(IOException.class, () -> client.postJson("/v2/profile", over, "t")).getMessage());
        try {
            // Each base must make the constructor throw: plain http, user info, a query, a
            // fragment, another path, and a missing host.
            for (String base : new String[]{"http://127.0.0.1/app-android", "https://u@127.0.0.1/app-android",
                    "https://127.0.0.1/app-android?q=1", "https://127.0.0.1/app-android#f", "https://127.0.0.1/other", "https:/app-android"}) {
                System.setProperty("synco.service.base", base);
                assertThrows(base, URISyntaxException.class, () -> new ApiClient((byte) 1));
            }
            // A base with a port and a root path is accepted without an exception.
            System.setProperty("synco.service.base", "https://127.0.0.1:8443/");
            assertEquals("", new ApiClient((byte) 1).state);
        } finally {
            // Points the property back at the shared server for the tests that follow.
            System.setProperty("synco.service.base", server.base());
        }
    }
}
