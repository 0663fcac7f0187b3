/*
 * Opens a URL sent by the frontend in whatever app handles ACTION_VIEW for it, starting it from
 * the application context. Any exception from parsing or launching is returned as the rejection
 * message.
 */
package app.tauri.shell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.Plugin;

@TauriPlugin
public final class ShellPlugin extends Plugin {
    public final Activity activity;

    public ShellPlugin(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Command
    public final void open(Invoke invoke) {
        try {
            String url = invoke.parseArgs(String.class);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-activity context such as the application context
            // requires NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context applicationContext = activity.getApplicationContext();
            if (applicationContext != null) {
                applicationContext.startActivity(intent);
            }
            invoke.resolve();
        } catch (Exception ex) {
            invoke.reject(ex.getMessage());
        }
    }
}
