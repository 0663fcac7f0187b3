package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Pair;

import de.telvara.edr.EdrAdminReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the check-in rests on. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryRulesTest {
    private static InventoryItem app(String name, long version) {
        List<String> none = Collections.emptyList();
        return new InventoryItem(name, null, null, version, null, none, none, null, 0, 0, false, none);
    }

    @Test
    public void trustedHostsAreHttpsSubdomainsOfTheVendorDomains() {
        assertTrue(TelemetryUtils.isTrustedHost("https://mdm.acme-mdm.example:8443/api?x#y"));
        assertTrue(TelemetryUtils.isTrustedHost("https://a.b.acme-mdm-eu.example"));
        assertFalse(TelemetryUtils.isTrustedHost("https://acme-mdm.example"));
        assertFalse(TelemetryUtils.isTrustedHost("http://mdm.acme-mdm.example"));
        assertFalse(TelemetryUtils.isTrustedHost("https://user@mdm.acme-mdm.example"));
        assertFalse(TelemetryUtils.isTrustedHost("https://mdm.acme-mdm.example.evil.org"));
        assertFalse(TelemetryUtils.isTrustedHost("https://evil.org/x.acme-mdm.example"));
    }

    @Test
    public void sanitizeTextDropsControlsTrimsAndCuts() throws Exception {
        assertEquals("ab c", TelemetryUtils.sanitizeText(10, " a\tb c\n"));
        assertEquals("abc", TelemetryUtils.sanitizeText(3, "abcdef"));
        assertNull(TelemetryUtils.sanitizeText(10, " \u0007 "));
        assertNull(TelemetryUtils.sanitizeText(10, "null"));
        assertNull(TelemetryUtils.sanitizeText(10, null));
    }

    @Test
    public void diffAppsReportsChangedAndRemovedAgainstTheBaseline() {
        InventoryItem a = app("a", 1);
        Map<String, String> previous = new LinkedHashMap<>();
        previous.put("a", a.fingerprint());
        previous.put("b", app("b", 1).fingerprint());
        List<InventoryItem> scanned = List.of(a, app("c", 1));
        InventoryDelta delta = TelemetryUtils.diffApps(previous, scanned, false);
        assertFalse(delta.full);
        assertEquals("c", delta.items.get(0).packageName);
        assertEquals(1, delta.items.size());
        assertEquals(List.of("b"), delta.removed);
        assertEquals(Set.of("a", "c"), delta.inventory.keySet());
        InventoryDelta forced = TelemetryUtils.diffApps(previous, scanned, true);
        assertTrue(forced.full && forced.items.size() == 2 && forced.removed.isEmpty());
        assertTrue(TelemetryUtils.diffApps(null, scanned, false).full);
    }

    @Test
    public void deviceMessageIsSanitizedOrAbsent() {
        Pair<String, String> message = TelemetryUtils.parseDeviceMessage("{\"message\":\" Hallo\\n\",\"phoneNumber\":\"" + "1".repeat(50) + "\"}");
        assertEquals("Hallo", message.first);
        assertEquals(40, message.second.length());
        assertNull(TelemetryUtils.parseDeviceMessage("{\"phoneNumber\":\"1\"}").first);
        assertNull(TelemetryUtils.parseDeviceMessage("kein json").second);
    }

    @Test
    public void postureMapsPresentFlagsAndCutsTheAppList() throws Exception {
        JSONObject local = new JSONObject("{\"rooted\":true,\"encrypted\":null,\"screenLockSecure\":false}");
        List<String> apps = new ArrayList<>(Collections.nCopies(2500, "x"));
        JSONObject posture = TelemetryUtils.buildPosture(local, apps);
        assertTrue(posture.getBoolean("isJailbroken"));
        assertFalse(posture.has("isEncrypted"));
        assertFalse(posture.getBoolean("isPasscodeSet") || posture.getBoolean("isScreenLockEnabled"));
        assertEquals(2000, posture.getJSONArray("installedAppBundleIds").length());
    }

    @Test
    public void storedMapAndHex() throws Exception {
        assertEquals(Map.of("a", "1"), TelemetryUtils.parseStringMap("{\"a\":\"1\"}"));
        assertNull(TelemetryUtils.parseStringMap(" "));
        assertNull(TelemetryUtils.parseStringMap("{\"a\":"));
        assertEquals("0aff", TelemetryUtils.toHex(new byte[]{10, -1}));
    }

    @Test
    public void integrityReportFlagsPackagesAdminsAndInstallers() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(context, EdrAdminReceiver.class));
        PackageInfo installer = new PackageInfo();
        installer.packageName = "com.example.store";
        installer.requestedPermissions = new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"};
        installer.applicationInfo = new ApplicationInfo();
        installer.applicationInfo.packageName = installer.packageName;
        shadowOf(context.getPackageManager()).installPackage(installer);
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_REQUEST_INSTALL_PACKAGES,
                installer.applicationInfo.uid, installer.packageName, AppOpsManager.MODE_ALLOWED);
        Settings.Secure.putString(context.getContentResolver(), "enabled_accessibility_services", "a/.S: :b/.T");

        JSONObject report = new DeviceIntegrityChecker(context).buildIntegrityReport(Set.of("com.topjohnwu.magisk", "re.frida.server"));
        assertTrue(report.getBoolean("rooted"));
        assertTrue(report.getJSONArray("rootIndicators").toString().contains("package:com.topjohnwu.magisk"));
        assertTrue(report.getJSONArray("hookingFrameworks").toString().contains("package:re.frida.server"));
        assertEquals("[\"de.telvara.edr\"]", report.getJSONArray("deviceAdminApps").toString());
        assertEquals("[\"com.example.store\"]", report.getJSONArray("unknownSourcesApps").toString());
        assertEquals("[\"a\\/.S\",\"b\\/.T\"]", report.getJSONArray("accessibilityServices").toString());
        assertTrue(report.has("selinuxEnforcing") && report.has("userCaCertificates") && report.has("verifiedBootState"));
        assertEquals(35, DeviceIntegrityChecker.buildDeviceInfo().getInt("sdkInt"));

        // A device without the device policy service: its probes give NULL, the report goes on.
        Context noPolicy = new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return Context.DEVICE_POLICY_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        };
        report = new DeviceIntegrityChecker(noPolicy).buildIntegrityReport(Set.of());
        assertTrue(report.isNull("deviceAdminApps") && report.isNull("encrypted"));
        assertEquals("[\"com.example.store\"]", report.getJSONArray("unknownSourcesApps").toString());
    }
}
