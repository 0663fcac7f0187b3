/*
 * Holds one installed app's inventory data as immutable fields. fingerprint condenses the fields
 * that identify a build into one string, which can be compared against a stored baseline to spot
 * changed apps.
 */
package unnamed;

import java.util.List;

/**
 * One installed app as the telemetry reports it.
 */
public final class InventoryItem {
    public final String packageName;
    public final String label;
    public final String versionName;
    public final long versionCode;
    public final String installer;
    public final List<String> signerSha256;
    public final List<String> signerSha1;
    public final String apkSha256;
    public final long firstInstallTime;
    public final long lastUpdateTime;
    public final boolean isSystem;
    public final List<String> permissions;

    public InventoryItem(String packageName, String label, String versionName, long versionCode, String installer,
            List<String> signerSha256, List<String> signerSha1, String apkSha256, long firstInstallTime,
            long lastUpdateTime, boolean isSystem, List<String> permissions) {
        this.packageName = packageName;
        this.label = label;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.installer = installer;
        this.signerSha256 = signerSha256;
        this.signerSha1 = signerSha1;
        this.apkSha256 = apkSha256;
        this.firstInstallTime = firstInstallTime;
        this.lastUpdateTime = lastUpdateTime;
        this.isSystem = isSystem;
        this.permissions = permissions;
    }

    /** Changes whenever the app is updated, re-signed or its APK changes. */
    public String fingerprint() {
        // Lists print as [a, b] and a null apkSha256 prints as "null", giving for example
        // 42|1.2|5000|[ab12]|null. Label, installer, install time, the system flag and permissions
        // are not part of it, so changing only those keeps the fingerprint.
        return versionCode + "|" + versionName + "|" + lastUpdateTime + "|" + signerSha256 + "|" + apkSha256;
    }
}
