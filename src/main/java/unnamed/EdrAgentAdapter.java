/*
 * Wraps the agent's private SharedPreferences file and decrypts the enrollment credentials kept in
 * it. The credentials entry is Base64 text of a 12-byte GCM IV followed by the ciphertext and tag.
 * It is decrypted with a 256-bit AES key that credentialKey fetches from the AndroidKeyStore or
 * creates on first use. Each setter writes one preference with apply; clear removes every
 * preference, clearCredentials only the credentials.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

/**
 * The agent's store: its preferences and the credentials that enrollment encrypted.
 */
public final class EdrAgentAdapter {
    private static final String KEY_ALIAS = "telvara-edr-credentials";
    /**
     * GCM nonce length: the first 12 decoded bytes are the IV, the rest is ciphertext plus tag.
     */
    private static final int IV_LENGTH = 12;

    public final SharedPreferences prefs;

    public EdrAgentAdapter(Context context) {
        prefs = context.getSharedPreferences("telvara_edr", Context.MODE_PRIVATE);
    }

    /** Decrypts the stored credentials; null when there are none or they cannot be read. */
    public EnrollmentInfo loadCredentials() {
        String stored = prefs.getString("credentials", null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] combined = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128-bit tag; the IV is read in place from the start of the combined array.
            cipher.init(Cipher.DECRYPT_MODE, credentialKey(), new GCMParameterSpec(128, combined, 0, IV_LENGTH));
            // Skips the IV bytes. doFinal also verifies the tag, so altered data or a different
            // key throws and ends in the catch.
            byte[] plain = cipher.doFinal(combined, IV_LENGTH, combined.length - IV_LENGTH);
            JSONObject json = new JSONObject(new String(plain, StandardCharsets.UTF_8));
            // getString throws when deviceId, secret, mdmUrl or edrUrl is missing; tenantId and
            // deviceName may be absent and then become null.
            return new EnrollmentInfo(json.getString("deviceId"), json.getString("secret"), json.getString("mdmUrl"),
                    json.getString("edrUrl"), json.optString("tenantId", null), json.optString("deviceName", null));
        } catch (Exception e) {
            // Any failure, whether bad Base64, a missing key, a failed tag check or a missing
            // field, is logged and treated as no credentials; the stored entry stays in place.
            AppLog.warn("Zugangsdaten nicht lesbar: " + e);
            return null;
        }
    }

    public void clearCredentials() {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().remove("credentials").apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    public void setInventory(String inventoryJson) {
        prefs.edit().putString("inventory", inventoryJson).apply();
    }

    public void setLastFullInventory(long epochMillis) {
        prefs.edit().putLong("lastFullInventory", epochMillis).apply();
    }

    public void setIntervalSeconds(long seconds) {
        prefs.edit().putLong("intervalSeconds", seconds).apply();
    }

    public void setFullInventoryHours(long hours) {
        prefs.edit().putLong("fullInventoryHours", hours).apply();
    }

    public void setLastFindings(String findings) {
        prefs.edit().putString("lastFindings", findings).apply();
    }

    public void setLastSuccess(long epochMillis) {
        prefs.edit().putLong("lastSuccess", epochMillis).apply();
    }

    public void setLastError(String error) {
        prefs.edit().putString("lastError", error).apply();
    }

    /** The AES key of the credentials, kept in the AndroidKeyStore and made on first use. */
    public static synchronized SecretKey credentialKey() throws IOException, KeyStoreException, CertificateException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, InvalidAlgorithmParameterException {
        // The method is synchronized, so two concurrent first calls cannot each generate a key
        // under the alias.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded, with null parameters, before it can be queried.
        keyStore.load(null);
        KeyStore.Entry entry = keyStore.getEntry(KEY_ALIAS, null);
        // No entry, or one that is not a secret key, falls through to generating a new key under
        // the same alias.
        if (entry instanceof KeyStore.SecretKeyEntry) {
            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key is restricted to GCM without padding, which matches the cipher that
        // loadCredentials uses.
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        // A key made here cannot decrypt data that was stored under an earlier key, so
        // loadCredentials then returns null.
        return generator.generateKey();
    }
}
