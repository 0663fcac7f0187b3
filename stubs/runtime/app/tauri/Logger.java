// Stand-in for Tauri's Android API (the host that loads the plugins): its logger.
package app.tauri;

import android.util.Log;

public final class Logger {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** Logs an error message under Tauri's tag. */
        public void error(String message) {
            Log.e("Tauri", message);
        }
    }
}
