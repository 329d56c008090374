/*
 * Keeps one account's state as a JSON object, persisted to SharedPreferences as AES-GCM ciphertext
 * under a key kept in the Android keystore. The constructor decrypts and restores that object,
 * ensureCredential and saveEncrypted write it back, and reset wipes it. request checks client
 * availability, a stored error, connectivity and a busy flag in that order. It then queues an
 * ApiRequestTask on a single-thread executor with the current session token and epoch. Failures
 * reach listeners as populate(null, message) rather than as thrown exceptions.
 */
package unnamed;

import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import com.sydero.synco.MainActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionManager {
    /**
     * Captured by every queued task and incremented by reset.
     */
    public long epoch;
    public JSONObject data;
    public final MainActivity activity;
    public final SharedPreferences prefs;
    public final ApiClient vault;
    public final ExecutorService executor;
    /**
     * While non-null, request answers every call with this message instead of sending; reset
     * clears it.
     */
    public String error;
    /**
     * Set by request just before a task is queued; while true, request and backupCredential refuse
     * new work.
     */
    public boolean busy;

    public SessionManager(MainActivity activity) {
        super();
        this.executor = Executors.newSingleThreadExecutor();
        this.data = new JSONObject();
        ApiClient client = null;
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("email-account", 0);
        // If the client cannot be built, vault stays null, which request reports as unavailable
        // and isUnlocked treats as locked.
        try {
            client = new ApiClient(((byte)1));
        }
        catch(Exception unused) {
        }

        this.vault = client;
        try {
            String stored = this.prefs.getString("encrypted", null);
            if(stored != null) {
                // stored blob: 12-byte GCM IV followed by the ciphertext
                byte[] blob = Base64.decode(stored, 2);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // Mode 2 is DECRYPT_MODE with a 128-bit tag and the IV taken from the first 12
                // bytes. A wrong key or altered blob throws, and the catch below records that.
                cipher.init(2, SessionManager.secretKey(), new GCMParameterSpec(128, blob, 0, 12));
                this.data = new JSONObject(new String(cipher.doFinal(blob, 12, blob.length - 12), StandardCharsets.UTF_8));
                // Data tagged with a different service value is discarded and storage is cleared;
                // a failed clear is kept as the error.
                if(!this.data.optString("service").equals(ApiClient.SERVICE)) {
                    this.data = new JSONObject();
                    if(!this.prefs.edit().clear().commit()) {
                        this.error = "\u65e0\u6cd5\u6e05\u9664\u5b89\u5168\u51ed\u636e\uff0c\u8bf7\u68c0\u67e5\u8bbe\u5907\u5b58\u50a8\u7a7a\u95f4\u3002";
                    }
                }
            }
        }
        catch(Exception unused_ex) {
            // Any failure here leaves data as the empty object from construction and blocks later
            // requests through error.
            this.error = "\u65e0\u6cd5\u8bfb\u53d6\u5b89\u5168\u51ed\u636e\uff0c\u8bf7\u4f7f\u7528\u5df2\u4fdd\u5b58\u7684\u6062\u590d\u7801\u6062\u590d\uff0c\u6216\u6e05\u9664\u672c\u673a\u8d44\u6599\u540e\u91cd\u65b0\u63a5\u53d7\u9080\u8bf7\u3002";
        }
    }

    /**
     * Reads arguments as alternating key and value, e.g. ("a","1","b","2") gives
     * {"a":"1","b":"2"}. An odd count overruns the array, and that or a JSON failure becomes
     * IllegalArgumentException.
     */
    public static JSONObject buildJson(String... fields) {
        JSONObject json = new JSONObject();
        int index;
        try {
            for(index = 0; index < fields.length; index += 2) {
                json.put(fields[index], fields[index + 1]);
            }
        }
        catch(Exception cause) {
            throw new IllegalArgumentException(((Throwable)cause));
        }

        return json;
    }

    /**
     * Reuses the key stored under a fixed alias, or creates it on first use. Purposes 3 combine
     * encrypt and decrypt, limited to GCM without padding to match the ciphers used here.
     */
    public static SecretKey secretKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if(keyStore.containsAlias("com.sydero.synco.email.session")) {
            return (SecretKey) keyStore.getKey("com.sydero.synco.email.session", null);
        }

        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder("com.sydero.synco.email.session", 3).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).build());
        return generator.generateKey();
    }

    public final void backupCredential(JsonPopulator listener) {
        // Checked before ensureCredential, so a busy manager neither generates nor saves a
        // credential.
        if(this.busy) {
            listener.populate(null, "\u8bf7\u7b49\u5f85\u5f53\u524d\u64cd\u4f5c\u5b8c\u6210\u3002");
            return;
        }

        try {
            // A keystore or storage failure inside ensureCredential skips the request and reports
            // a storage message instead.
            this.request("/v2/access/backup", SessionManager.buildJson(new String[]{"credential", this.ensureCredential()}), true, new ConditionalWriter(this, listener, (byte)1));
        }
        catch(Exception unused) {
            listener.populate(null, "\u65e0\u6cd5\u5b89\u5168\u4fdd\u5b58\u6062\u590d\u7801\uff0c\u8bf7\u68c0\u67e5\u8bbe\u5907\u5b58\u50a8\u7a7a\u95f4\u3002");
        }
    }

    public final void request(String path, JSONObject payload, boolean view, JsonPopulator listener) {
        if(this.vault == null) {
            listener.populate(null, "\u5b89\u5353\u9080\u8bf7\u670d\u52a1\u5c1a\u672a\u4e0a\u7ebf\uff0c\u9996\u9875\u8282\u62cd\u5668\u53ef\u6b63\u5e38\u4f7f\u7528\u3002");
            return;
        }

        if(this.error != null) {
            listener.populate(null, this.error);
            return;
        }

        MainActivity activity = this.activity;
        if(!ColorUtil.isOnline(activity)) {
            // The retry re-enters request with the same arguments, so every check runs again once
            // the device is online.
            ColorUtil.retryWhenOnline(activity, () -> this.request(path, payload, view, listener), new RetryCallback(listener, (byte)2));
            return;
        }

        if(this.busy) {
            listener.populate(null, "\u8bf7\u7b49\u5f85\u5f53\u524d\u64cd\u4f5c\u5b8c\u6210\u3002");
            return;
        }

        // Set before queuing, so a second call made before this task runs is refused.
        this.busy = true;
        // The token is read now and is an empty string when there is no session.
        ApiRequestTask task = new ApiRequestTask( this, path, payload, view, this.data.optString("session_token"), this.epoch, listener);
        this.executor.execute(task);
    }

    public final void reset() {
        // The epoch is bumped first, so the task copies captured before this call no longer match
        // the current value.
        ++this.epoch;
        this.data = new JSONObject();
        this.error = null;
        // A failed clear sets error again right after it was cleared, so later requests are
        // refused.
        if(!this.prefs.edit().clear().commit()) {
            this.error = "\u65e0\u6cd5\u6e05\u9664\u5b89\u5168\u51ed\u636e\uff0c\u8bf7\u68c0\u67e5\u8bbe\u5907\u5b58\u50a8\u7a7a\u95f4\u3002";
        }

        MainActivity activity = this.activity;
        activity.refreshSession();
        activity.cardView.invalidate();
    }

    public final void mergeQuota(JSONObject response) throws JSONException {
        // Only fields present in the response are copied. getBoolean throws JSONException for a
        // non-boolean, while optInt falls back to 0.
        if(response.has("unlimited")) {
            this.data.put("unlimited", response.getBoolean("unlimited"));
        }

        if(response.has("remaining")) {
            this.data.put("remaining", response.optInt("remaining", 0));
        }
    }

    public final String getCredential() {
        return this.data.optString("credential");
    }

    // Returns length random bytes as lowercase hex, two digits a byte.
    public static String randomHex(int length) {
        byte[] random = new byte[length];
        new SecureRandom().nextBytes(random);
        StringBuilder hex = new StringBuilder(length * 2);
        int index;
        for(index = 0; index < length; ++index) {
            // Masking with 255 maps negative bytes into 0..255, e.g. -1 becomes 255 and prints
            // "ff".
            hex.append(String.format(Locale.ROOT, "%02x", new Object[]{((int)(random[index] & 255))}));
        }
        return hex.toString();
    }

    public final String ensureCredential() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // A credential is generated only when none exists: 32 bytes give 64 hex digits, which fits
        // restoreCredential's pattern. The save runs on every call, even when the credential
        // already existed.
        if(this.getCredential().isEmpty()) {
            this.data.put("service", ApiClient.SERVICE);
            this.data.put("credential", randomHex(32));
        }

        this.saveEncrypted();
        return this.getCredential();
    }

    public final void fetchProfile(JsonPopulator listener) {
        // Order of preference: a registered credential restores, then an existing session fetches
        // the profile, then any credential restores, else the user is prompted.
        if(!this.getCredential().isEmpty() && this.data.optBoolean("credential_registered", false)) {
            this.restoreCredential(this.getCredential(), listener);
            return;
        }

        if(this.hasSession()) {
            this.request("/v2/profile", new JSONObject(), true, new ConditionalWriter(this, listener, (byte)0));
            return;
        }

        if(!this.getCredential().isEmpty()) {
            this.restoreCredential(this.getCredential(), listener);
            return;
        }

        listener.populate(null, "\u8bf7\u5148\u8f93\u5165\u9080\u8bf7\u7801\u3002");
    }

    public final void restoreCredential(String credential, JsonPopulator listener) {
        // Trims, drops whitespace and hyphens and lowercases, so "AB-CD …" becomes "abcd…";
        // exactly 64 hex digits must remain.
        String normalized = credential.trim().replaceAll("[\\s-]", "").toLowerCase(Locale.ROOT);
        if(!normalized.matches("[a-f0-9]{64}")) {
            listener.populate(null, "\u8bf7\u8f93\u5165\u5b8c\u6574\u7684\u6062\u590d\u7801\u3002");
            return;
        }

        this.request("/v2/access/restore", SessionManager.buildJson(new String[]{"credential", normalized}), false, listener);
    }

    public final void saveEncrypted() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 1 is ENCRYPT_MODE; the cipher supplies a fresh IV on each call, which is copied in
        // front of the ciphertext as the constructor expects.
        cipher.init(1, SessionManager.secretKey());
        byte[] encrypted = cipher.doFinal(this.data.toString().getBytes(StandardCharsets.UTF_8));
        byte[] blob = new byte[encrypted.length + 12];
        System.arraycopy(cipher.getIV(), 0, blob, 0, 12);
        System.arraycopy(encrypted, 0, blob, 12, encrypted.length);
        // Base64 flag 2 is NO_WRAP, the same flag used when decoding; a failed commit surfaces as
        // IOException.
        if(!this.prefs.edit().putString("encrypted", Base64.encodeToString(blob, 2)).commit()) {
            throw new IOException("Secure storage failed");
        }
    }

    public final boolean hasSession() {
        return !this.data.optString("session_token").isEmpty();
    }

    public final boolean isUnlocked() {
        // session_expires is compared in seconds; a missing value reads as 0 and so counts as
        // expired.
        return this.vault != null && this.hasSession() && this.data.optBoolean("unlocked", false) && this.data.optLong("session_expires") > System.currentTimeMillis() / 1000;
    }
}
