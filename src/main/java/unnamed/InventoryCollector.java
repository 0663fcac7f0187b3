/*
 * Builds one InventoryItem per installed package from a single PackageManager query. For each
 * package it adds the installer, SHA-256 and SHA-1 digests of each signing certificate, a streamed
 * SHA-256 of the APK file and the requested permissions. Lookups that can fail for one app, the
 * installer and the APK read, fall back to null instead of dropping the app. An unavailable digest
 * algorithm throws and ends the whole collection.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the installed apps with their versions, signers, APK hash and permissions.
 */
public final class InventoryCollector {
    private final Context context;
    private final EdrAgentAdapter store;

    public InventoryCollector(Context context, EdrAgentAdapter store) {
        this.context = context;
        this.store = store;
    }

    public List<InventoryItem> collect() {
        PackageManager pm = context.getPackageManager();
        List<InventoryItem> items = new ArrayList<>();
        // Both flags are needed: GET_PERMISSIONS fills requestedPermissions and
        // GET_SIGNING_CERTIFICATES fills signingInfo.
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNING_CERTIFICATES)) {
            ApplicationInfo app = info.applicationInfo;
            String installer = null;
            try {
                // getInstallSourceInfo throws for a package that is gone or not visible; the
                // installer then stays null.
                installer = pm.getInstallSourceInfo(info.packageName).getInstallingPackageName();
            } catch (Exception ignored) {
                // unknown installer
            }
            List<String> sha256 = new ArrayList<>();
            List<String> sha1 = new ArrayList<>();
            // Uses the older signatures array when signingInfo is null; if that is null too, both
            // digest lists stay empty.
            Signature[] signers = info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : info.signatures;
            for (Signature signer : signers != null ? signers : new Signature[0]) {
                // Both digests are taken per signer, so the two lists keep the same order and
                // length.
                sha256.add(hash("SHA-256", signer.toByteArray()));
                sha1.add(hash("SHA-1", signer.toByteArray()));
            }
            // Each app's label and system flag are null or false when applicationInfo is missing.
            items.add(new InventoryItem(info.packageName, app != null ? app.loadLabel(pm).toString() : null,
                    info.versionName, info.getLongVersionCode(), installer, sha256, sha1,
                    app != null && app.sourceDir != null ? fileSha256(app.sourceDir) : null,
                    info.firstInstallTime, info.lastUpdateTime,
                    app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0,
                    info.requestedPermissions != null ? Arrays.asList(info.requestedPermissions) : new ArrayList<>()));
        }
        return items;
    }

    private static String hash(String algorithm, byte[] data) {
        try {
            return TelemetryUtils.toHex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (Exception e) {
            // Reached only when the platform lacks the algorithm; unlike the APK hash, the
            // exception is not absorbed.
            throw new IllegalStateException(e);
        }
    }

    /** The APK's SHA-256, null when it cannot be read. */
    private static String fileSha256(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A 64 KiB buffer, so a large APK is hashed in chunks rather than read into memory
            // whole.
            byte[] buffer = new byte[65536];
            // read returns -1 at end of file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return TelemetryUtils.toHex(digest.digest());
        } catch (Exception e) {
            // Any failure to open or read the file yields null rather than an exception.
            return null;
        }
    }
}
