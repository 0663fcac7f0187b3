// Stand-in for Tauri's Android API (the host that loads the plugins): one invocation of a command. It
// holds the frontend's JSON arguments and hands the answer to the callback the host gave.
package app.tauri.plugin;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.function.BiConsumer;

public class Invoke {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String argsJson;
    /** Receives (true, data or null) on resolve and (false, message) on reject. */
    private final BiConsumer<Boolean, Object> callback;

    public Invoke(String argsJson, BiConsumer<Boolean, Object> callback) {
        this.argsJson = argsJson;
        this.callback = callback;
    }

    public <T> T parseArgs(Class<T> type) {
        try {
            return MAPPER.readValue(argsJson, type);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public void resolve() {
        callback.accept(true, null);
    }

    public void resolve(JSObject data) {
        callback.accept(true, data);
    }

    public void reject(String message) {
        callback.accept(false, message);
    }
}
