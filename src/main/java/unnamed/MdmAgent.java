/*
 * Enrolls the device with an MDM server and keeps the returned credentials AES-GCM encrypted in
 * shared preferences. Each check-in pushes posture, runs pending commands, sends telemetry and
 * records the outcome, but does nothing before enroll has stored credentials. All methods share
 * state through store.prefs: quarantine and lost-mode flags, pending results, inventory snapshot,
 * intervals and last run, success and error. getStatus reads that state back as JSON. Results are
 * saved as pendingResults before telemetry and cleared only once telemetry succeeds, so a failed
 * run carries them into the next. An accepted enterprise wipe runs at the end of checkIn, after
 * its result PUT has been attempted.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import de.telvara.edr.EdrAdminReceiver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MdmAgent {
    public final Context context;
    public final EdrAgentAdapter store;

    public MdmAgent(Context context) {
        this.context = context;
        this.store = new EdrAgentAdapter(context);
    }

    /**
     * True only when the policy service exists and the admin receiver is active; any exception
     * counts as false, so every caller treats an error as inactive.
     */
    public boolean isDeviceAdminActive() {
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            return dpm != null && dpm.isAdminActive(new ComponentName(context, EdrAdminReceiver.class));
        } catch (Exception e) {
            return false;
        }
    }

    /** Enrollment mit dem MDM; nur erlaubte Adressen werden angenommen. */
    public void enroll(String mdmUrl, String edrUrl, String token, String deviceName)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // If either URL fails the host check, enroll logs and returns without contacting a server
        // or touching stored credentials.
        if (!TelemetryUtils.isTrustedHost(mdmUrl) || !TelemetryUtils.isTrustedHost(edrUrl)) {
            AppLog.error("Adresse nicht erlaubt");
            return;
        }
        // A name that sanitizes to null falls back to manufacturer, a space and model, cut to 128
        // characters.
        String name = TelemetryUtils.sanitizeText(128, deviceName);
        if (name == null) name = StringUtils.truncate(128, Build.MANUFACTURER + " " + Build.MODEL);
        JSONObject body = new JSONObject()
            .put("token", StringUtils.trim(token).toString())
            .put("deviceName", name).put("platform", 4).put("deviceType", 2)
            .put("osVersion", Build.VERSION.RELEASE).put("modelName", Build.MODEL)
            .put("manufacturer", Build.MANUFACTURER);
        // The base URL loses its ending '/' before the path is appended, so a base with or without
        // a trailing slash hits the same endpoint.
        JSONObject res = ApiClient.INSTANCE.request("POST",
            StringUtils.trimEnd(mdmUrl, '/') + "/api/enrollment/register", body, null);
        String deviceId = res.optString("mdmDeviceId");
        String secret = res.optString("agentSecret");
        // optString gives an empty string for a missing key, so a response lacking either value
        // returns here, before the old credentials are cleared.
        if (deviceId.length() == 0 || secret.length() == 0) {
            AppLog.warn("MDM hat keine Zugangsdaten geliefert");
            return;
        }
        // alte Zugangsdaten verwerfen
        store.clearCredentials();
        String mdm = StringUtils.trimEnd(mdmUrl, '/');
        String edr = StringUtils.trimEnd(edrUrl, '/');
        // An empty tenant becomes null so putOpt leaves the key out. An empty registered name
        // falls back to the name that was sent.
        String tenant = res.optString("tenantId");
        if (tenant.length() == 0) tenant = null;
        String regDevice = res.optString("deviceName");
        if (regDevice.length() == 0) regDevice = name;
        SharedPreferences p = store.prefs;
        JSONObject credentials = new JSONObject().put("deviceId", deviceId).put("secret", secret)
            .put("mdmUrl", mdm).put("edrUrl", edr).putOpt("tenantId", tenant).putOpt("deviceName", regDevice);
        SharedPreferences.Editor editor = p.edit();
        String plain = credentials.toString();
        // AES-GCM verschluesselt; IV steht vor dem Chiffrat, Base64 ohne Zeilenumbrueche
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, EdrAgentAdapter.credentialKey());
        // The IV is read after init because GCM generates a new one for each encryption. doFinal's
        // output already carries the authentication tag, so the stored bytes are IV then
        // ciphertext plus tag.
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] combined = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
        editor.putString("credentials", Base64.encodeToString(combined, Base64.NO_WRAP)).apply();
        EdrScheduler.schedule(context); // periodisches check-in
        getStatus();
    }

    /** Command 1: der komplette TelvaRa-App-Datenbestand wird geloescht (inkl. Credentials). */
    public void wipeAppData() {
        Log.w("TelvaRaEdr", "enterprise wipe: clearing TelvaRa app data");
        // Credentials go through the store first; then the system call clears all of this app's
        // user data.
        store.clearCredentials();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.clearApplicationUserData();
    }

    /**
     * Fuehrt einen MDM-Befehl aus und meldet das Ergebnis. Status: 3 = ausgefuehrt, 4 =
     * fehlgeschlagen.
     */
    public CommandResult executeCommand(EnrollmentInfo info, JSONObject cmd) throws JSONException {
        SharedPreferences p = store.prefs;
        // getString throws JSONException when id is missing, and that escapes to the caller before
        // anything runs or is reported.
        String id = cmd.getString("id");
        // A missing commandType becomes -1, which lands in the default branch and is reported as
        // unsupported.
        int type = cmd.optInt("commandType", -1);
        String payload = cmd.optString("payload");
        // Status starts at 4 and each branch sets 3 only when it succeeds; an exception anywhere
        // below resets it to 4.
        int status = 4;
        String error = null;
        try { switch (type) {
            // Commands 15 and 16 only toggle the quarantined flag that getStatus reports.
            case 15 -> { p.edit().putBoolean("quarantined", true).apply(); status = 3; }
            case 16 -> { p.edit().putBoolean("quarantined", false).apply(); status = 3; }
            // Lost mode stores the parsed message and phone, and locks the screen only if the
            // admin is active. Status is 3 either way, unlike command 0.
            case 8 -> {
                Pair<String, String> messageAndPhone = TelemetryUtils.parseDeviceMessage(payload);
                String message = messageAndPhone.first;
                String phone = messageAndPhone.second;
                p.edit().putBoolean("lostMode", true).apply();
                p.edit().putString("lostModeMessage", message).apply();
                p.edit().putString("lostModePhone", phone).apply();
                if (isDeviceAdminActive()) {
                    DevicePolicyManager dpm = (DevicePolicyManager)
                            context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    dpm.lockNow();
                }
                status = 3;
            }
            case 9 -> {
                // Putting null for a string key removes it, so getStatus leaves both keys out
                // afterwards.
                p.edit().putBoolean("lostMode", false).apply();
                p.edit().putString("lostModeMessage", null).apply();
                p.edit().putString("lostModePhone", null).apply();
                status = 3;
            }
            case 0 -> {
                // A plain lock fails with a message when the device admin is inactive, because
                // nothing could be locked.
                boolean locked = false;
                if (isDeviceAdminActive()) {
                    DevicePolicyManager dpm = (DevicePolicyManager)
                            context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    dpm.lockNow();
                    locked = true;
                }
                if (locked) status = 3;
                else error = "Geraeteadministrator der TelvaRa-App ist nicht aktiv";
            }
            case 10, 12 -> {
                // checkIn reads isFull after all commands have run, so the same run sends a full
                // inventory. The flag stays set until a full delta is delivered.
                p.edit().putBoolean("forceFull", true).apply();
                status = 3;
            }
            case 1 -> {
                // Only a payload whose scope is "enterprise" is accepted; unparsable JSON leaves
                // scope empty and the command is refused.
                String scope = "";
                try { scope = new JSONObject(payload).optString("scope"); } catch (Exception ignored) {}
                if (StringEquality.isEqual(scope, "enterprise")) {
                    status = 3; // ausgefuehrt wird NACH dem Ergebnis-PUT (App-Datenbestand weg)
                } else {
                    status = 4;
                    error = "Nur selektiver Wipe (scope=enterprise) wird unterstuetzt";
                }
            }
            default -> { // auf Android nicht unterstuetzte Befehle
                // The label comes from COMMAND_NAMES, else the raw number; unlisted type 7 gives
                // "7 wird vom Mobile-Sensor nicht unterstuetzt".
                Object name = TelemetryUtils.COMMAND_NAMES.get(type);
                if (name == null) name = type;
                status = 4;
                error = name + " wird vom Mobile-Sensor nicht unterstuetzt";
            }
        } } catch (Exception e) {
            // The error text is the exception message, or its simple class name when the message
            // is null, cut to 300 characters.
            String m = e.getMessage();
            if (m == null) m = e.getClass().getSimpleName();
            status = 4;
            error = StringUtils.truncate(300, m);
        }
        try {
            // The PUT is best effort: a failure only logs, and the result is still returned to
            // checkIn, which saves it.
            ApiClient.INSTANCE.request("PUT",
                info.mdmUrl + "/api/mdm-agent/commands/" + id + "/result",
                new JSONObject().put("status", status).putOpt("errorMessage", error), info.agentSecret());
        } catch (Exception e) {
            // Ergebnis wird mit dem naechsten Run gepuffert nachgesendet
            Log.w("TelvaRaEdr", "command result " + id + " not delivered: " + e.getMessage());
        }
        return new CommandResult(type, status, id, error);
    }


    /**
     * Reads the list checkIn saved, with type from _t and status from _s; an empty error becomes
     * null. No stored value, or any parse error, gives an empty list, which drops every entry.
     */
    public List<CommandResult> loadPendingResults() {
        String raw = store.prefs.getString("pendingResults", null);
        if (raw == null) return Collections.emptyList();
        try {
            JSONArray arr = new JSONArray(raw);
            List<CommandResult> out = new ArrayList<CommandResult>();
            int count = arr.length();
            for (int i = 0; i < count; i++) {
                JSONObject o = arr.getJSONObject(i);
                out.add(new CommandResult(o.optInt("_t"), o.optInt("_s"),
                    o.getString("commandId"), o.optString("error").length() == 0 ? null : o.optString("error")));
            }
            return out;
        } catch (Exception e) { return Collections.emptyList(); }
    }

    /** Uebermittelt einen kompletten Run: Inventar + Posture pushen, Befehle ausfuehren. */
    public synchronized JSONObject checkIn() {
        // The method is synchronized on this instance, so runs through the same agent cannot
        // interleave their reads and writes of pendingResults.
        EnrollmentInfo info = store.loadCredentials();
        // Without stored credentials nothing is sent and lastRun stays unchanged.
        if (info == null) return getStatus();
        SharedPreferences p = store.prefs;
        long nowMs = System.currentTimeMillis();
        // lastRun is stamped before any network call, so it advances even when the run fails.
        p.edit().putLong("lastRun", nowMs).apply();
        // shouldWipe is acted on only after the catch blocks, so a wipe accepted in this run still
        // happens if a later step throws.
        boolean shouldWipe = false;
        try {
            DeviceIntegrityChecker integrity = new DeviceIntegrityChecker(context);
            List<InventoryItem> inventory = new InventoryCollector(context, store).collect();
            List<String> installedPackages = new ArrayList<String>(CollectionUtils.sizeOrDefault(inventory));
            for (InventoryItem item : inventory) {
                installedPackages.add(item.packageName);
            }
            JSONObject hwsec = integrity.buildIntegrityReport(CollectionUtils.toSet(installedPackages));
            JSONObject devinfo = DeviceIntegrityChecker.buildDeviceInfo();
            ApiClient api = ApiClient.INSTANCE;
            // Posture goes first; if this POST throws, no commands run and the saved pending
            // results stay untouched.
            api.request("POST",
                info.mdmUrl + "/api/mdm-agent/devices/" + info.deviceId + "/checkin",
                TelemetryUtils.buildPosture(hwsec, installedPackages), info.agentSecret());

            // Earlier undelivered results come first, then this run's results in the server's
            // command order.
            List<CommandResult> results = new ArrayList<CommandResult>(loadPendingResults());
            JSONArray commands = api.requestArray(
                info.mdmUrl + "/api/mdm-agent/devices/" + info.deviceId + "/commands/pending",
                info.agentSecret());
            int count = commands.length();
            for (int i = 0; i < count; i++) {
                JSONObject cmd = commands.getJSONObject(i);
                CommandResult result = executeCommand(info, cmd);
                results.add(result);
                // Only an accepted wipe (status 3) arms the wipe; a refused scope leaves it off.
                if (cmd.optInt("commandType", -1) == 1 && result.status == 3) shouldWipe = true;
            }
            // unzugestellte Ergebnisse persistieren, damit kein Befehl still verloren geht
            List<JSONObject> pending = new ArrayList<JSONObject>(CollectionUtils.sizeOrDefault(results));
            for (CommandResult r : results) {
                pending.add(r.toJson().put("_t", r.commandType).put("_s", r.status));
            }
            String pendingJson = new JSONArray(pending).toString();
            // Results are saved before telemetry, so they survive a telemetry failure.
            p.edit().putString("pendingResults", pendingJson).apply();


            // Speicher-Soll: inkrementell, Vollzustand beim ersten Mal/nach Intervall/Refresh
            boolean isFull = p.getBoolean("forceFull", false) || System.currentTimeMillis()
                    - p.getLong("lastFullInventory", 0L) > p.getLong("fullInventoryHours", 24L) * 3_600_000L;
            // isFull, computed just above, is true when forceFull is set or more than
            // fullInventoryHours have passed. With the default 24 hours that limit is 86,400,000
            // ms, and an unset lastFullInventory of 0 makes the first run full. prev is the map
            // saved by the last delivered run.
            Map prev = TelemetryUtils.parseStringMap(p.getString("inventory", null));
            InventoryDelta delta = TelemetryUtils.diffApps(prev, inventory, isFull);

            JSONObject payload = TelemetryUtils.buildTelemetry(devinfo, hwsec, delta, results,
                TimeUtils.format(System.currentTimeMillis()));

            // If this POST throws, nothing below runs: inventory, forceFull and pendingResults
            // keep their values for the next attempt.
            JSONObject telRes = api.request("POST", info.edrUrl + "/v1/telemetry", payload,
                info.agentSecret());

            // erst nach erfolgreicher Zustellung persistieren
            String updatedJson = new JSONObject(delta.inventory).toString();
            store.setInventory(updatedJson);
            // forceFull is cleared only when diffApps really produced a full delta.
            if (delta.full) {
                store.setLastFullInventory(System.currentTimeMillis());
                p.edit().putBoolean("forceFull", false).apply();
            }
            // Results now reached the server inside the telemetry payload, so the buffer is
            // removed.
            p.edit().putString("pendingResults", null).apply();

            // serverseitig kontrolliertes Intervall uebernehmen
            long nextInterval = telRes.optLong("nextIntervalSeconds", 0L);
            // Accepted only from 900 to 86400 seconds inclusive; a missing value (0) or 600 keeps
            // the stored interval.
            Long interval = (900L <= nextInterval && nextInterval < 86401L) ? nextInterval : null;
            if (interval != null) {
                store.setIntervalSeconds(interval);
            }
            // serverseitig vorgegebenes Vollinventur-Intervall uebernehmen
            long fullInventoryHours = telRes.optLong("fullInventoryHours", 0L);
            // Accepted only from 1 to 168 hours inclusive; 200 keeps the stored value.
            Long hours = (1L <= fullInventoryHours && fullInventoryHours < 169L) ? fullInventoryHours : null;
            if (hours != null) {
                store.setFullInventoryHours(hours);
            }

            // Server-Findings als kommagetrennte Liste merken
            JSONArray serverFindings = telRes.optJSONArray("findings");
            // A missing findings array is treated as length 0; getStatus later splits the stored
            // string on commas again.
            String joined = CollectionUtils.joinToString(
                CollectionUtils.until(0, serverFindings != null ? serverFindings.length() : 0),
                ",", null, null, new IndexTransform(serverFindings));
            store.setLastFindings(joined);
            // Success also clears any earlier error.
            store.setLastSuccess(System.currentTimeMillis());
            store.setLastError(null);
        } catch (HttpException he) {
            // A generic "HTTP n" is set first; 401 and 403 overwrite it with the not-enrolled
            // message.
            store.setLastError("HTTP " + he.statusCode);
            if (he.statusCode == 401 || he.statusCode == 403)
                store.setLastError("Geraet ist im MDM nicht (mehr) angemeldet (" + he.statusCode + ")");
            Log.w("TelvaRaEdr", "check-in failed: " + he.getMessage());
        } catch (Exception e) {
            String m = e.getMessage();
            // Other failures store the class name, plus the message cut to 200 characters when
            // there is one.
            store.setLastError(e.getClass().getSimpleName() + (m != null ? ": " + StringUtils.truncate(200, m) : ""));
            Log.w("TelvaRaEdr", "check-in failed", e);
        }
        if (shouldWipe) {
            // The wipe runs after error bookkeeping, so listeners then read a status without
            // credentials.
            wipeAppData();
        }
        JSONObject status = getStatus();
        // Every listener gets the same status object, and a throwing listener is skipped so the
        // rest still run. A fresh status is built for the return value.
        for (CheckinListener l : listeners) {
            try { l.onCheckin(status); } catch (Exception ignored) {}
        }
        return getStatus();
    }

    public JSONObject getStatus() {
        try {
            SharedPreferences p = store.prefs;
            // Device fields come from the stored credentials and are left out by putOpt when there
            // are none. Unset times are formatted from 0.
            EnrollmentInfo info = store.loadCredentials();
            JSONObject s = new JSONObject()
                .put("supported", true)
                .put("platform", "android")
                .put("enrolled", info != null)
                .putOpt("deviceId", info != null ? info.deviceId : null)
                .putOpt("deviceName", info != null ? info.deviceName : null)
                .putOpt("mdmUrl", info != null ? info.mdmUrl : null)
                .putOpt("edrUrl", info != null ? info.edrUrl : null)
                .put("lastRun", TimeUtils.format(p.getLong("lastRun", 0L)))
                .put("lastSuccess", TimeUtils.format(p.getLong("lastSuccess", 0L)))
                .putOpt("lastError", p.getString("lastError", null));
            String findingsRaw = p.getString("lastFindings", null);
            // Blank parts are dropped, so a missing or empty lastFindings gives an empty array.
            List<String> parts = StringUtils.split(findingsRaw != null ? findingsRaw : "", new char[]{','});
            List<String> findings = new ArrayList<String>();
            for (String finding : parts) {
                if (!StringUtils.isBlank(finding)) {
                    findings.add(finding);
                }
            }
            return s.put("findings", new JSONArray(findings))
                .put("quarantined", p.getBoolean("quarantined", false))
                .put("lostMode", p.getBoolean("lostMode", false))
                .putOpt("lostModeMessage", p.getString("lostModeMessage", null))
                .putOpt("lostModePhone", p.getString("lostModePhone", null))
                .put("deviceAdminActive", isDeviceAdminActive())
                .put("intervalSeconds", p.getLong("intervalSeconds", 900L));
        } catch (Throwable t) {
            // The caught throwable is rethrown as is, so callers see its original type without a
            // throws clause.
            throw sneakyThrow(t);
        }
    }

    // reicht JSONException ungeprueft weiter
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast happens at run time; the return type
        // only lets callers write throw.
        throw (T) thrown;
    }

    // Globale Listener, die nach jedem Check-in den aktuellen Status erhalten.
    public static final CopyOnWriteArrayList<CheckinListener> listeners
        = new CopyOnWriteArrayList<CheckinListener>();
}
