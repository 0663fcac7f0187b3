/*
 * Writes error and warning messages to the Android log under one fixed tag, so all agent messages
 * can be filtered together.
 */
package unnamed;

import android.util.Log;

/**
 * The agent's log, under its tag.
 */
public final class AppLog {
    private static final String TAG = "TelvaRaEdr";

    private AppLog() {
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
