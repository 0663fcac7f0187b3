/*
 * Builds JSON telemetry payloads for a device and parses small JSON inputs. buildTelemetry
 * assembles the top-level document from several parts: device data, a posture object such as
 * buildPosture makes, an inventory delta from diffApps, and command results. diffApps compares app
 * fingerprints with the map saved from an earlier scan, and returns the new map inside the delta
 * for the next comparison. The other helpers clean text, copy optional booleans, parse string
 * maps, check URL hosts and format bytes as hex.
 */
package unnamed;

import android.os.Build;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TelemetryUtils {
    /**
     * Maps command codes 0 to 16 to names, kept in code order by the LinkedHashMap.
     */
    public static final Map<Integer, String> COMMAND_NAMES;

    static {
        Pair[] commands = new Pair[]{new Pair(0, "Lock"), new Pair(1, "Wipe"), new Pair(2, "Restart"), new Pair(3, "Shutdown"), new Pair(4, "UpdateOs"), new Pair(5, "InstallApp"), new Pair(6, "RemoveApp"), new Pair(7, "ClearPasscode"), new Pair(8, "EnableLostMode"), new Pair(9, "DisableLostMode"), new Pair(10, "Sync"), new Pair(11, "RunScript"), new Pair(12, "CollectInventory"), new Pair(13, "EnableFirewall"), new Pair(14, "DisableUsb"), new Pair(15, "Quarantine"), new Pair(16, "Unquarantine")};
        Map map = new LinkedHashMap<>(CollectionUtils.capacityFor(commands.length));
        for (int i = 0; i < commands.length; i++) {
            Pair command = commands[i];
            map.put(command.first, command.second);
        }
        COMMAND_NAMES = map;
    }

    public static final JSONObject buildPosture(JSONObject localPosture, List list) throws JSONException {
        JSONObject posture = new JSONObject();
        posture.put("osVersion", Build.VERSION.RELEASE);
        // A flag is copied only when the local posture holds a non-null value, so a missing flag
        // leaves the field out instead of writing false.
        putBooleanIfPresent(localPosture, "rooted", posture, "isJailbroken");
        putBooleanIfPresent(localPosture, "encrypted", posture, "isEncrypted");
        putBooleanIfPresent(localPosture, "screenLockSecure", posture, "isPasscodeSet");
        // screenLockSecure feeds two fields, so isPasscodeSet and isScreenLockEnabled always match
        // when present.
        putBooleanIfPresent(localPosture, "screenLockSecure", posture, "isScreenLockEnabled");
        posture.put("installedAppBundleIds", new JSONArray(CollectionUtils.takeFirst(list, 2000)));
        return posture;
    }

    public static final JSONObject buildTelemetry(JSONObject device, JSONObject posture, InventoryDelta inventoryDelta, List<CommandResult> list, String sentAt) throws JSONException {
        List<InventoryItem> items = inventoryDelta.items;
        List<JSONObject> itemsJson = new ArrayList<>(CollectionUtils.sizeOrDefault(items));
        Iterator<InventoryItem> it = items.iterator();
        while (it.hasNext()) {
            InventoryItem item = it.next();
            JSONObject itemJson = new JSONObject();
            itemJson.put("packageName", item.packageName);
            // putOpt is used for the fields that may be null; put for the rest.
            itemJson.putOpt("label", item.label);
            itemJson.putOpt("versionName", item.versionName);
            itemJson.put("versionCode", item.versionCode);
            itemJson.putOpt("installer", item.installer);
            itemJson.put("signerSha256", new JSONArray(item.signerSha256));
            itemJson.put("signerSha1", new JSONArray(item.signerSha1));
            itemJson.putOpt("apkSha256", item.apkSha256);
            itemJson.put("firstInstallTime", item.firstInstallTime);
            itemJson.put("lastUpdateTime", item.lastUpdateTime);
            itemJson.put("system", item.isSystem);
            itemJson.put("permissions", new JSONArray(item.permissions));
            itemsJson.add(itemJson);
        }
        List resultsJson = new ArrayList(CollectionUtils.sizeOrDefault(list));
        Iterator<CommandResult> it2 = list.iterator();
        while (it2.hasNext()) {
            resultsJson.add(it2.next().toJson());
        }
        // apps.full tells the receiver whether items is the whole inventory or only the changes.
        // removed lists package names that have vanished since the previous map.
        return new JSONObject().put("schema", "acme.mobile.telemetry/1").put("sentAt", sentAt).put("sensor", new JSONObject().put("version", "1.0.0").put("platform", "android")).put("device", device).put("posture", posture).put("apps", new JSONObject().put("full", inventoryDelta.full).put("items", new JSONArray(itemsJson)).put("removed", new JSONArray(inventoryDelta.removed))).put("commandResults", new JSONArray(resultsJson));
    }

    public static final InventoryDelta diffApps(Map<String, String> previous, List<InventoryItem> scanned, boolean forceFull) {
        int capacity = CollectionUtils.capacityFor(CollectionUtils.sizeOrDefault(scanned));
        // The package-to-fingerprint map gets a capacity of at least 16.
        LinkedHashMap current = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        Iterator<InventoryItem> it = scanned.iterator();
        while (it.hasNext()) {
            InventoryItem item = it.next();
            // If a package name repeats in the scan, its later fingerprint overwrites the earlier
            // one.
            current.put(item.packageName, item.fingerprint());
        }
        // A full report is sent when there is no previous map or forceFull is set.
        if (previous != null && !forceFull) {
            ArrayList changed = new ArrayList();
            Iterator<InventoryItem> it2 = scanned.iterator();
            while (it2.hasNext()) {
                InventoryItem next = it2.next();
                // Example: previous {a: x, c: z} and a scan holding only a, fingerprinted w, gives
                // changed [a] and removed [c].
                if (!StringEquality.isEqual(previous.get(next.packageName), next.fingerprint())) {
                    changed.add(next);
                }
            }
            ArrayList removed = new ArrayList();
            for (String key : previous.keySet()) {
                if (!current.containsKey(key)) {
                    removed.add(key);
                }
            }
            return new InventoryDelta(false, changed, CollectionUtils.toList(removed), current);
        }
        // Full mode sends every scanned item and an empty removed list.
        return new InventoryDelta(true, scanned, Collections.emptyList(), current);
    }

    public static final Pair<String, String> parseDeviceMessage(String str) {
        // Null, blank or unparsable input all yield a pair of two nulls.
        if (str != null && !StringUtils.isBlank(str)) {
            try {
                JSONObject json = new JSONObject(str);
                // The message is limited to 300 characters and the phone number to 40; text that
                // sanitizes to empty becomes null.
                return new Pair<>(sanitizeText(300, json.optString("message", "")), sanitizeText(40, json.optString("phoneNumber", "")));
            } catch (Exception ignored) {
            }
        }
        return new Pair<>(null, null);
    }

    public static final String sanitizeText(int maxLength, String str) throws IOException {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Drops control characters such as newlines and tabs before trimming.
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (!Character.isISOControl(ch)) {
                sb.append(ch);
            }
        }
        String text = StringUtils.trim(sb.toString()).toString();
        if (text != null) {
            // Truncation comes after trimming, so the limit counts only the characters kept.
            text = StringUtils.truncate(maxLength, text);
        }
        // Empty text and the literal string null are both treated as absent.
        if (text == null || text.length() == 0 || text.equals("null")) {
            return null;
        }
        return text;
    }

    public static final void putBooleanIfPresent(JSONObject source, String sourceKey, JSONObject target, String targetKey) throws JSONException {
        if (source.has(sourceKey) && !source.isNull(sourceKey)) {
            // A value that getBoolean cannot read as a boolean throws JSONException, which reaches
            // the caller.
            target.put(targetKey, source.getBoolean(sourceKey));
        }
    }

    public static final LinkedHashMap parseStringMap(String str) {
        if (str == null || StringUtils.isBlank(str)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(str);
            Iterator<String> keys = json.keys();
            IteratorWrapper wrapper = new IteratorWrapper(keys);
            SingleUseSequence sequence = new SingleUseSequence(wrapper);
            LinkedHashMap map = new LinkedHashMap();
            for (Iterator it = sequence.iterator(); it.hasNext();) {
                Object next = it.next();
                // Keys go in, in the order the JSON iterator gives them. Any failure returns null,
                // never a partial map.
                map.put(next, json.getString((String) next));
            }
            return map;
        } catch (Exception ignored) {
            return null;
        }
    }

    // Accepts only https URLs whose host, without user info or port, lies under one of the vendor domains.
    public static final boolean isTrustedHost(String str) {
        if (str.startsWith("https://")) {
            // The host is the text after the scheme, up to the first slash, question mark or hash.
            String host = CollectionUtils.first(StringUtils.split(StringUtils.removePrefix(str, "https://"), new char[]{'/', '?', '#'}));
            // Any @ rejects the URL, because text before it would be user info, not the host.
            if (host.indexOf('@') < 0) {
                int portIndex = host.indexOf(':');
                if (portIndex != -1) {
                    host = host.substring(0, portIndex);
                }
                // Every suffix starts with a dot, so the bare domain itself fails. The check is
                // case-sensitive, so an uppercase host fails too.
                if (host.endsWith(".acme-mdm.example") || host.endsWith(".acme-mdm-dev.example") || host.endsWith(".acme-mdm-eu.example")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final String toHex(byte[] bytes) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatting a byte with %02x gives two lowercase hex digits, and a negative byte
            // prints as its unsigned value: -1 gives ff.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
