/*
 * Maps the frontend's importance number to an enum constant and keeps Android's value on it for
 * the reverse direction.
 */
package app.tauri.notification;

import android.app.NotificationManager;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Channel importance; value is Android's importance value, which is also the number the frontend sends.
 */
public enum Importance {
    None(NotificationManager.IMPORTANCE_NONE),
    Min(NotificationManager.IMPORTANCE_MIN),
    Low(NotificationManager.IMPORTANCE_LOW),
    Default(NotificationManager.IMPORTANCE_DEFAULT),
    High(NotificationManager.IMPORTANCE_HIGH);

    public final int value;

    Importance(int value) {
        this.value = value;
    }

    /**
     * Delegating mode lets Jackson build the constant from the single int itself rather than from
     * a JSON object.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static Importance fromValue(int value) {
        // Linear search over the five constants in declaration order, returning the first whose
        // value matches.
        for (Importance importance : values()) {
            if (importance.value == value) {
                return importance;
            }
        }
        // A number that matches no constant reaches this throw; there is no fallback to Default.
        throw new IllegalArgumentException("Unknown importance " + value);
    }
}
