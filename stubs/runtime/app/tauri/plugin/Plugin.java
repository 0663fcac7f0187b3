// Stand-in for Tauri's Android API (the host that loads the plugins): the plugin base class. The host
// sets eventListener to receive what a plugin triggers.
package app.tauri.plugin;

import android.app.Activity;
import android.webkit.WebView;

import java.util.function.BiConsumer;

public abstract class Plugin {
    public BiConsumer<String, JSObject> eventListener;

    public Plugin(Activity activity) {
    }

    public void load(WebView webView) {
    }

    /** Called when the activity that holds the plugin is destroyed. */
    public void onDestroy() {
    }

    /** Sends an event with its data to the frontend's listeners. */
    public void trigger(String event, JSObject data) {
        BiConsumer<String, JSObject> listener = eventListener;
        if (listener != null) {
            listener.accept(event, data);
        }
    }
}
