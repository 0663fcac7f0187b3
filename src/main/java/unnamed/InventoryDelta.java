package unnamed;

import java.util.List;
import java.util.Map;

/**
 * What the telemetry reports of the apps: all of them (full) or only the changed ones and the
 * removed package names; inventory is the new baseline, package name to fingerprint.
 */
public final class InventoryDelta {
    public final boolean full;
    public final List<InventoryItem> items;
    public final List<String> removed;
    public final Map<String, String> inventory;

    public InventoryDelta(boolean full, List<InventoryItem> items, List<String> removed, Map<String, String> inventory) {
        this.full = full;
        this.items = items;
        this.removed = removed;
        this.inventory = inventory;
    }
}
