/*
 * Collects local signals about whether the device and this process look rooted, emulated, debugged
 * or hooked, plus several security and network settings, into one JSON report.
 * buildIntegrityReport runs the probes in a fixed order. Root and hooking findings go into string
 * lists that pass through CollectionUtils.distinct before being stored, and every other probe
 * writes its own key. readValueOrNull and getSecureSettingList turn a failing probe into JSON NULL
 * or an empty list, so the rest of the report still gets built. buildDeviceInfo separately returns
 * a few Build fields, and the static lists hold the paths, names and keywords the probes match
 * against.
 */
package unnamed;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.provider.Telephony;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the Context, so no report state is kept between calls and each buildIntegrityReport
 * call repeats every probe from scratch.
 */
public final class DeviceIntegrityChecker {
    /**
     * Each path that exists on the device is added verbatim as a root indicator; File.exists is
     * true for directories as well as files, so entries naming directories also count.
     */
    public static final List<String> suBinaryPaths = CollectionUtils.asList(new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/system/app/Superuser.apk", "/data/adb/magisk", "/data/adb/ksu"});
    /**
     * Matched by exact membership in the caller's installedPackages set, so these hits depend
     * entirely on which packages the caller was able to list.
     */
    public static final List<String> rootPackageNames = CollectionUtils.asList(new String[]{"com.topjohnwu.magisk", "io.github.huskydg.magisk", "io.github.vvb2060.magisk", "me.weishu.kernelsu", "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.noshufou.android.su", "com.kingroot.kinguser", "com.kingo.root", "com.zhiqupk.root.global"});
    /**
     * Compared against /proc/self/maps lines after they are lowercased with Locale.ROOT, so these
     * entries are written in lowercase to be able to match.
     */
    public static final List<String> hookingKeywords = CollectionUtils.asList(new String[]{"frida", "gadget", "xposed", "lsposed", "edxposed", "substrate", "riru", "zygisk", "libsandhook"});
    /**
     * Each name that Class.forName can load in this process is reported as a class: indicator.
     */
    public static final List<String> hookingClassNames = CollectionUtils.asList(new String[]{"de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XC_MethodHook", "com.saurik.substrate.MS"});
    public static final List<String> hookingPackageNames = CollectionUtils.asList(new String[]{"de.robv.android.xposed.installer", "org.lsposed.manager", "org.meowcat.edxposed.manager", "com.saurik.substrate", "re.frida.server"});
    /**
     * Source of the content resolver and system services that the settings, keyguard, encryption,
     * network and SMS probes read.
     */
    public final Context context;

    public DeviceIntegrityChecker(Context context) {
        this.context = context;
    }

    /**
     * Builds the report from local checks only, and installedPackages is matched by exact package name. Each
     * probe catches its own failure, so one failing probe leaves its key NULL, false or empty
     * instead of aborting the report. Only JSONException escapes. File and socket probes block the
     * calling thread.
     */
    public final JSONObject buildIntegrityReport(Set<String> installedPackages) throws JSONException {
        Context context = this.context;
        JSONObject report = new JSONObject();
        // Raw list that may hold duplicates; CollectionUtils.distinct is applied to it before it
        // is stored.
        ArrayList rootIndicators = new ArrayList();
        for (String path : suBinaryPaths) {
            if (new File(path).exists()) {
                rootIndicators.add(path);
            }
        }
        String tags = Build.TAGS;
        // A TAGS value containing test-keys, such as one listing several comma-separated tags,
        // adds a single fixed marker string rather than the tag value itself.
        if (tags != null && StringUtils.contains(tags, "test-keys", false)) {
            rootIndicators.add("build:test-keys");
        }
        for (String packageName : rootPackageNames) {
            if (installedPackages.contains(packageName)) {
                rootIndicators.add("package:" + packageName);
            }
        }
        // Both properties must match: ro.debuggable=1 with ro.secure=1 adds nothing, and neither
        // does ro.secure=0 with any other debuggable value.
        if (StringEquality.isEqual(SystemProperties.get("ro.debuggable"), "1") && StringEquality.isEqual(SystemProperties.get("ro.secure"), "0")) {
            rootIndicators.add("prop:ro.secure=0");
        }
        // A missing or unreadable /proc/mounts is swallowed by the catch below, so indicators
        // found earlier are kept.
        try {
            List<String> mountLines = FileLines.readAll(new File("/proc/mounts"));
            if (!mountLines.isEmpty()) {
                Iterator<String> it = mountLines.iterator();
                while (it.hasNext()) {
                    String line = it.next();
                    // The spaces around /system match it only as a whole field, and " rw," needs
                    // rw followed by another option; a line whose options are just " rw " without
                    // a comma is not matched.
                    if (StringUtils.contains(line, " /system ", false) && StringUtils.contains(line, " rw,", false)) {
                        rootIndicators.add("mount:/system rw");
                        // The break keeps at most one mount:/system rw entry however many lines
                        // match.
                        break;
                    }
                }
            }
            if (!mountLines.isEmpty()) {
                Iterator<String> it2 = mountLines.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    } else if (StringUtils.contains(it2.next(), "magisk", true)) {
                        rootIndicators.add("mount:magisk");
                        break;
                    }
                }
            }
        } catch (Exception unused) {
        }
        // rooted is true exactly when at least one indicator remains, so a single path, tag,
        // package, property or mount hit is enough to set it.
        Collection distinctRootIndicators = CollectionUtils.toList(CollectionUtils.distinct(rootIndicators));
        report.put("rooted", !distinctRootIndicators.isEmpty());
        report.put("rootIndicators", new JSONArray(distinctRootIndicators));
        String fingerprint = Build.FINGERPRINT;
        String safeFingerprint = fingerprint == null ? "" : fingerprint;
        // Starts true and is cleared only when fingerprint, model, hardware and product all pass;
        // a fingerprint starting with generic, for example, keeps it true without reading the
        // other fields.
        boolean emulator = true;
        if (!safeFingerprint.startsWith("generic") && !safeFingerprint.startsWith("unknown") && !StringUtils.contains(safeFingerprint, "emulator", false)) {
            String model = Build.MODEL;
            if (!StringUtils.contains(model, "Emulator", false) && !StringUtils.contains(model, "Android SDK built for", false)) {
                String hardware = Build.HARDWARE;
                if (!StringUtils.contains(hardware, "goldfish", false) && !StringUtils.contains(hardware, "ranchu", false)) {
                    String product = Build.PRODUCT;
                    if (!product.startsWith("sdk_gphone") && !StringUtils.contains(product, "sdk_google", false)) {
                        emulator = false;
                    }
                }
            }
        }
        report.put("emulator", emulator);
        // True when a debugger is connected or the process is waiting for one.
        report.put("debuggerAttached", Debug.isDebuggerConnected() || Debug.waitingForDebugger());
        ArrayList hookingIndicators = new ArrayList();
        try {
            // Lists this process's own memory mappings; if opening the file fails, the outer catch
            // swallows it and no maps: entries are added.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/self/maps")), StandardCharsets.UTF_8), 8192);
            try {
                // Report the first matching keyword for every mapped region line.
                for (Iterator lines = new SingleUseSequence(new ReaderLines(reader)).iterator(); lines.hasNext();) {
                    // Lowercasing with Locale.ROOT keeps the match independent of the device
                    // locale.
                    String line = ((String) lines.next()).toLowerCase(Locale.ROOT);
                    String matchedKeyword = null;
                    for (String keyword : hookingKeywords) {
                        if (StringUtils.contains(line, keyword, false)) {
                            matchedKeyword = keyword;
                            break;
                        }
                    }
                    if (matchedKeyword != null) {
                        // Lines are not broken out of, so the same maps:keyword string can be
                        // added once per matching line until distinct is applied.
                        hookingIndicators.add("maps:" + matchedKeyword);
                    }
                }
                // On a failure inside the loop, the reader and the original throwable go to
                // CloseSuppressor.closeAfterFailure and the throwable is rethrown. The outer catch then discards
                // it if it is an Exception.
                reader.close();
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseSuppressor.closeAfterFailure(reader, th);
                    throw th2;
                }
            }
        } catch (Exception unused2) {
        }
        for (String className : hookingClassNames) {
            try {
                // Class.forName uses this class's loader and also initializes the class; any
                // Throwable, including linkage errors, is ignored and adds nothing.
                Class.forName(className);
                hookingIndicators.add("class:" + className);
            } catch (Throwable unused3) {
            }
        }
        for (String packageName : hookingPackageNames) {
            if (installedPackages.contains(packageName)) {
                hookingIndicators.add("package:" + packageName);
            }
        }
        try {
            Socket socket = new Socket();
            try {
                // Only a connection accepted on loopback within 150 ms adds the port entry; a
                // refusal or timeout throws, the socket is closed in the handler and the outer
                // catch discards the exception.
                socket.connect(new InetSocketAddress("127.0.0.1", 27042), 150);
                hookingIndicators.add("port:27042");
                socket.close();
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseSuppressor.closeAfterFailure(socket, th);
                    throw th2;
                }
            }
        } catch (Exception unused4) {
        }
        Collection distinctHookingIndicators = CollectionUtils.toList(CollectionUtils.distinct(hookingIndicators));
        // Unlike the root findings, no separate boolean is stored; an empty array means no hooking
        // indicator was found.
        report.put("hookingFrameworks", new JSONArray(distinctHookingIndicators));
        Object adbEnabled;
        try {
            // A missing setting reads as the default 0 and gives false; only an exception from the
            // lookup yields NULL.
            adbEnabled = Settings.Global.getInt(context.getContentResolver(), "adb_enabled", 0) == 1;
        } catch (Exception unused5) {
            adbEnabled = JSONObject.NULL;
        }
        report.put("adbEnabled", adbEnabled);
        Object developerOptions;
        try {
            developerOptions = Settings.Global.getInt(context.getContentResolver(), "development_settings_enabled", 0) == 1;
        } catch (Exception unused6) {
            developerOptions = JSONObject.NULL;
        }
        report.put("developerOptions", developerOptions);
        Object screenLockSecure;
        try {
            Object keyguardService = context.getSystemService("keyguard");
            // A service object that is not a KeyguardManager gives NULL rather than false.
            KeyguardManager keyguardManager = keyguardService instanceof KeyguardManager ? (KeyguardManager) keyguardService : null;
            screenLockSecure = keyguardManager != null ? (Object) keyguardManager.isDeviceSecure() : null;
            if (screenLockSecure == null) {
                screenLockSecure = JSONObject.NULL;
            }
        } catch (Exception unused7) {
            screenLockSecure = JSONObject.NULL;
        }
        report.put("screenLockSecure", screenLockSecure);
        Object encrypted;
        try {
            // A null service throws NullPointerException on the status call below, which the catch
            // turns into NULL.
            DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService("device_policy");
            // Storage encryption status codes: 0 and 1 are unencrypted, 3 and 5 are encrypted,
            // 4 counts as unencrypted and any other status is unknown.
            int encryptionStatus = policyManager.getStorageEncryptionStatus();
            if (encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED || encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE || encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY) {
                encrypted = Boolean.FALSE;
            } else if (encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE || encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER) {
                encrypted = Boolean.TRUE;
            } else {
                encrypted = JSONObject.NULL;
            }
        } catch (Exception unused8) {
            encrypted = JSONObject.NULL;
        }
        report.put("encrypted", encrypted);
        Object verifiedBootState;
        try {
            String bootState = SystemProperties.get("ro.boot.verifiedbootstate");
            // An empty property is reported as NULL, the same as a missing one, so consumers never
            // receive an empty string here.
            if (bootState == null || bootState.length() == 0) {
                verifiedBootState = JSONObject.NULL;
            } else {
                verifiedBootState = bootState;
            }
        } catch (Exception unused9) {
            verifiedBootState = JSONObject.NULL;
        }
        report.put("verifiedBootState", verifiedBootState);
        // The suppliers' results are stored as returned; a null result or an Exception from a
        // supplier becomes JSONObject.NULL.
        report.put("selinuxEnforcing", readValueOrNull(new ProbeSupplier(4, this)));
        report.put("userCaCertificates", readValueOrNull(new ProbeSupplier(5, this)));
        Object proxyConfigured;
        try {
            String proxyHost = System.getProperty("http.proxyHost");
            boolean hasProxy;
            // A non-null http.proxyHost that StringUtils.isBlank does not match counts as a proxy without asking
            // ConnectivityManager.
            if (proxyHost == null || StringUtils.isBlank(proxyHost)) {
                // Only reached when http.proxyHost is null or blank; a missing ConnectivityManager
                // throws here and the key becomes NULL.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                hasProxy = connectivityManager.getDefaultProxy() != null;
            } else {
                hasProxy = true;
            }
            proxyConfigured = hasProxy;
        } catch (Exception unused10) {
            proxyConfigured = JSONObject.NULL;
        }
        report.put("proxyConfigured", proxyConfigured);
        Object vpnActive;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            Network activeNetwork = connectivityManager.getActiveNetwork();
            // No active network is reported as false, whereas an active network whose capabilities
            // cannot be read is reported as NULL.
            if (activeNetwork == null) {
                vpnActive = Boolean.FALSE;
            } else {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (capabilities == null) {
                    vpnActive = JSONObject.NULL;
                } else {
                    vpnActive = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                }
            }
        } catch (Exception unused11) {
            vpnActive = JSONObject.NULL;
        }
        report.put("vpnActive", vpnActive);
        // A failed app list probe leaves its key NULL, as JSONArray cannot be built from NULL.
        Object unknownSourcesApps = readValueOrNull(new AppListSupplier(this, 0));
        report.put("unknownSourcesApps", unknownSourcesApps == JSONObject.NULL ? unknownSourcesApps : new JSONArray(unknownSourcesApps));
        Object deviceAdminApps = readValueOrNull(new AppListSupplier(this, 1));
        report.put("deviceAdminApps", deviceAdminApps == JSONObject.NULL ? deviceAdminApps : new JSONArray(deviceAdminApps));
        // These two keys never become NULL, because getSecureSettingList returns an empty list on
        // any failure, so the worst case is an empty array.
        report.put("accessibilityServices", new JSONArray(getSecureSettingList("enabled_accessibility_services")));
        report.put("notificationListeners", new JSONArray(getSecureSettingList("enabled_notification_listeners")));
        Object defaultSmsApp;
        try {
            // A null result means no default SMS package and is stored as NULL.
            defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context);
            if (defaultSmsApp == null) {
                defaultSmsApp = JSONObject.NULL;
            }
        } catch (Exception unused12) {
            defaultSmsApp = JSONObject.NULL;
        }
        report.put("defaultSmsApp", defaultSmsApp);
        return report;
    }

    /**
     * Reads a colon-separated secure setting. A null setting is read as "", each part passes
     * through StringUtils.trim, and parts of length zero are dropped. Any exception returns an empty list
     * instead of propagating.
     */
    public final List<String> getSecureSettingList(String str) {
        try {
            String value = Settings.Secure.getString(this.context.getContentResolver(), str);
            String setting = value == null ? "" : value;
            // For example " a/b : :c/d" splits into three parts, and once each part is trimmed the
            // empty middle one is dropped, giving [a/b, c/d].
            Iterable<String> parts = StringUtils.split(setting, new char[]{':'});
            // The size from CollectionUtils.sizeOrDefault only sets the initial capacity, which
            // matches the one-to-one trimming loop that follows.
            ArrayList<String> trimmedParts = new ArrayList<>(CollectionUtils.sizeOrDefault(parts));
            for (String part : parts) {
                trimmedParts.add(StringUtils.trim(part).toString());
            }
            ArrayList<String> nonEmptyParts = new ArrayList<>();
            for (String part : trimmedParts) {
                if (part.length() > 0) {
                    nonEmptyParts.add(part);
                }
            }
            return nonEmptyParts;
        } catch (Exception unused) {
            return Collections.emptyList();
        }
    }

    /**
     * Static and independent of any Context, so it can be called without an instance; org.json's
     * put removes a key for a null value, so a null model, manufacturer or release string leaves
     * that key out.
     */
    public static JSONObject buildDeviceInfo() throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("manufacturer", Build.MANUFACTURER);
        deviceInfo.put("osVersion", Build.VERSION.RELEASE);
        deviceInfo.put("securityPatch", Build.VERSION.SECURITY_PATCH);
        deviceInfo.put("sdkInt", Build.VERSION.SDK_INT);
        return deviceInfo;
    }

    /**
     * Normalizes a provider into a JSON-ready value: both a null result and any Exception become
     * JSONObject.NULL, while Errors are not caught and still propagate to the caller.
     */
    public static Object readValueOrNull(ValueProvider supplier) {
        Object obj;
        try {
            obj = supplier.get();
            if (obj == null) {
                obj = JSONObject.NULL;
            }
        } catch (Exception unused) {
            obj = JSONObject.NULL;
        }
        return obj;
    }
}
