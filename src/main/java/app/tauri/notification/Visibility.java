package app.tauri.notification;

import android.app.Notification;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Lockscreen visibility; value is Android's visibility value, which is also the number the frontend
 * sends.
 */
public enum Visibility {
    Secret(Notification.VISIBILITY_SECRET),
    Private(Notification.VISIBILITY_PRIVATE),
    Public(Notification.VISIBILITY_PUBLIC);

    public final int value;

    Visibility(int value) {
        this.value = value;
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static Visibility fromValue(int value) {
        for (Visibility visibility : values()) {
            if (visibility.value == value) {
                return visibility;
            }
        }
        throw new IllegalArgumentException("Unknown visibility " + value);
    }
}
