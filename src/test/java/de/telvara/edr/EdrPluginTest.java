package de.telvara.edr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import androidx.work.WorkManager;

import app.tauri.plugin.Invoke;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import keystore.AndroidKeyStoreProvider;
import mdmserver.MdmServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.EdrAgentAdapter;

/** Drives the "edr" plugin as the host example does, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EdrPluginTest {
    private static MdmServer server;
    private static int tokens;

    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private Activity activity;
    private EdrPlugin plugin;
    private DevicePolicyManager dpm;
    private ComponentName admin;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        if (server == null) {
            List<String> invitations = new ArrayList<>();
            for (int i = 1; i <= 40; i++) {
                invitations.add("t" + i);
            }
            server = new MdmServer(0, 1800, 48, invitations);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dpm = activity.getSystemService(DevicePolicyManager.class);
        admin = new ComponentName(activity, EdrAdminReceiver.class);
        plugin = new EdrPlugin(activity);
        plugin.eventListener = (event, data) -> events.add(data);
        plugin.load(null);
    }

    private static String url() {
        return "https://mdm.acme-mdm.example:" + server.port();
    }

    private static String args(String mdmUrl, String token) throws Exception {
        return new JSONObject().put("mdmUrl", mdmUrl + "/").put("edrUrl", mdmUrl.replace("//mdm.", "//edr.")).put("token", token).toString();
    }

    private String call(String command, String args) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        EdrPlugin.class.getMethod(command, Invoke.class)
                .invoke(plugin, new Invoke(args, (resolved, data) -> answer.complete((resolved ? "" : "reject ") + data)));
        return answer.get(60, TimeUnit.SECONDS);
    }

    private JSONObject call(String command) throws Exception {
        return new JSONObject(call(command, "{}"));
    }

    private String enroll() throws Exception {
        return new JSONObject(call("enroll", args(url(), "t" + ++tokens))).getString("deviceId");
    }

    private JsonNode telemetry(String deviceId) {
        return server.devices.get(deviceId).telemetry;
    }

    private void assertResult(String commandId, int status, String error) {
        JsonNode result = server.results.get(commandId);
        assertEquals(status, result.path("status").asInt());
        assertEquals(error, result.path("errorMessage").asText(null));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void enrollStoresEncryptedCredentialsAndAnswersTheFirstCheckIn() throws Exception {
        JSONObject status = new JSONObject(call("enroll", args(url(), "t" + ++tokens)));
        assertTrue(status.getBoolean("enrolled"));
        String secret = server.devices.get(status.getString("deviceId")).secret;
        EdrAgentAdapter store = new EdrAgentAdapter(activity);
        assertFalse(new String(Base64.decode(store.prefs.getString("credentials", ""), 0)).contains(secret));
        assertEquals(secret, store.loadCredentials().agentSecret());
        assertTrue(telemetry(status.getString("deviceId")).path("apps").path("full").asBoolean());
        assertTrue(WorkManager.getInstance(activity).isScheduled("telvara-edr-checkin"));
    }

    @Test
    public void statusLeavesOutWhatNeverHappened() throws Exception {
        JSONObject before = call("status");
        assertFalse(before.getBoolean("enrolled"));
        assertFalse(before.has("lastRun") || before.has("deviceId"));
        enroll();
        JSONObject after = call("status");
        assertEquals(url(), after.getString("mdmUrl"));
        assertTrue(after.has("lastRun") && after.has("lastSuccess") && !after.has("lastError"));
        assertEquals(1800, after.getLong("intervalSeconds"));
        assertEquals(48, new EdrAgentAdapter(activity).prefs.getLong("fullInventoryHours", 0));
    }

    @Test
    public void badInvitationsAndServerErrorsReject() throws Exception {
        String bad = "reject Einladung ungueltig oder abgelaufen";
        assertEquals(bad, call("enroll", args(url(), "unknown")));
        assertEquals(bad, call("enroll", args(url(), " ")));
        String token = "t" + ++tokens;
        call("enroll", args(url(), token));
        assertEquals(bad, call("enroll", args(url(), token)));
        server.http.createContext("/broken/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        assertEquals("reject MDM-Anmeldung fehlgeschlagen (HTTP 500)", call("enroll", args(url() + "/broken", "t1")));
    }

    @Test
    public void untrustedAddressSendsNothing() throws Exception {
        String token = "t" + ++tokens;
        String evil = url().replace(".example:", ".example.evil.org:");
        assertFalse(new JSONObject(call("enroll", args(evil, token))).getBoolean("enrolled"));
        assertTrue(new JSONObject(call("enroll", args(url(), token))).getBoolean("enrolled"));
    }

    @Test
    public void runNowSendsChangedThenRemovedApps() throws Exception {
        String id = enroll();
        install("com.example.notes");
        call("runNow");
        JsonNode apps = telemetry(id).path("apps");
        assertFalse(apps.path("full").asBoolean());
        assertEquals(1, apps.path("items").size());
        assertEquals("com.example.notes", apps.path("items").get(0).path("packageName").asText());
        shadowOf(activity.getPackageManager()).removePackage("com.example.notes");
        call("runNow");
        assertEquals("[\"com.example.notes\"]", telemetry(id).path("apps").path("removed").toString());
        assertEquals(0, telemetry(id).path("apps").path("items").size());
    }

    @Test
    public void checkInRunsEachCommandKind() throws Exception {
        String id = enroll();
        String lock = server.queue(id, 0, null);
        String lost = server.queue(id, 8, "{\"message\":\" Bitte\\u0007 melden \",\"phoneNumber\":\"+49 30 1\"}");
        server.queue(id, 15, null);
        String restart = server.queue(id, 2, null);
        server.queue(id, 10, null);
        String wipeDevice = server.queue(id, 1, "{\"scope\":\"device\"}");
        JSONObject status = call("runNow");
        assertResult(lock, 4, "Geraeteadministrator der TelvaRa-App ist nicht aktiv");
        assertResult(lost, 3, null);
        assertEquals("Bitte melden", status.getString("lostModeMessage"));
        assertEquals("+49 30 1", status.getString("lostModePhone"));
        assertTrue(status.getBoolean("quarantined"));
        assertResult(restart, 4, "Restart wird vom Mobile-Sensor nicht unterstuetzt");
        assertResult(wipeDevice, 4, "Nur selektiver Wipe (scope=enterprise) wird unterstuetzt");
        assertTrue(telemetry(id).path("apps").path("full").asBoolean());

        shadowOf(dpm).setActiveAdmin(admin);
        server.queue(id, 9, null);
        server.queue(id, 16, null);
        String lockAdmin = server.queue(id, 0, null);
        status = call("runNow");
        assertResult(lockAdmin, 3, null);
        assertFalse(status.getBoolean("lostMode") || status.has("lostModeMessage") || status.getBoolean("quarantined"));
        assertFalse(telemetry(id).path("apps").path("full").asBoolean());

        String wipe = server.queue(id, 1, "{\"scope\":\"enterprise\"}");
        status = call("runNow");
        assertResult(wipe, 3, null);
        assertFalse(status.getBoolean("enrolled"));
        assertTrue(shadowOf(activity.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
    }

    @Test
    public void revokedDeviceGetsTheNotEnrolledError() throws Exception {
        server.devices.remove(enroll());
        assertEquals("Geraet ist im MDM nicht (mehr) angemeldet (401)", call("runNow").getString("lastError"));
    }

    @Test
    public void undeliveredResultIsSentWithTheNextRun() throws Exception {
        String id = enroll();
        String command = server.queue(id, 15, null);
        HttpHandler down = exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        };
        server.http.createContext("/api/mdm-agent/commands/", down);
        server.http.createContext("/v1/telemetry", down);
        try {
            assertEquals("HTTP 503", call("runNow").getString("lastError"));
        } finally {
            server.http.removeContext("/api/mdm-agent/commands/");
            server.http.removeContext("/v1/telemetry");
        }
        call("runNow");
        assertEquals(command, telemetry(id).path("commandResults").get(0).path("commandId").asText());
        assertNull(server.results.get(command));
    }

    @Test
    public void requestDeviceAdminOpensTheDialogUnlessActive() throws Exception {
        assertFalse(call("requestDeviceAdmin").getBoolean("deviceAdminActive"));
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, dialog.getAction());
        assertEquals(activity.getString(R.string.admin_explanation), dialog.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        shadowOf(dpm).setActiveAdmin(admin);
        assertTrue(call("requestDeviceAdmin").getBoolean("deviceAdminActive"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adminReceiverSendsStateChanged() throws Exception {
        shadowOf(dpm).setActiveAdmin(admin);
        activity.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.get(events.size() - 1).getBoolean("deviceAdminActive"));
        dpm.removeActiveAdmin(admin);
        activity.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.get(events.size() - 1).getBoolean("deviceAdminActive"));
    }

    @Test
    public void unenrollClearsTheStoreAndCancelsWork() throws Exception {
        enroll();
        assertFalse(call("unenroll").getBoolean("enrolled"));
        assertFalse(events.get(events.size() - 1).getBoolean("enrolled"));
        assertFalse(WorkManager.getInstance(activity).isScheduled("telvara-edr-checkin"));
        assertNull(new EdrAgentAdapter(activity).prefs.getString("credentials", null));
    }

    @Test
    public void loadWhenEnrolledRunsTheWorkerAtOnce() throws Exception {
        String id = enroll();
        JsonNode first = telemetry(id);
        new EdrPlugin(activity).load(null);
        assertTrue(WorkManager.getInstance(activity).awaitIdle(60_000));
        assertNotSame(first, telemetry(id));
    }
}
