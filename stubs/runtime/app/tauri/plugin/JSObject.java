// Stand-in for Tauri's Android API (the host that loads the plugins): the JSON object handed to the frontend.
package app.tauri.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    public JSObject(String json) throws JSONException {
        super(json);
    }
}
