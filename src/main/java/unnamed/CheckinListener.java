package unnamed;

import org.json.JSONObject;

/**
 * Receives the agent's status after each check-in and each device-admin change.
 */
public interface CheckinListener {
    void onCheckin(JSONObject status);
}
