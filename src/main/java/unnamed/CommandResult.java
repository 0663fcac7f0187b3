package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of one MDM command. Status 3 is executed, 4 failed.
 */
public final class CommandResult {
    public final int commandType;
    public final int status;
    public final String commandId;
    public final String error;

    public CommandResult(int commandType, int status, String commandId, String error) {
        this.commandType = commandType;
        this.status = status;
        this.commandId = commandId;
        this.error = error;
    }

    /** The wire form; a null error is left out. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("commandId", commandId).put("status", status).putOpt("error", error);
    }
}
