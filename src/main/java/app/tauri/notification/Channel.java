/*
 * Carries a notification channel's settings as the frontend sends them. The class has no setters
 * and each getter returns its field as it is, so a field the frontend left out reads as null.
 */
package app.tauri.notification;

import app.tauri.annotation.InvokeArg;

/**
 * Frontend arguments for createChannel. Only id and name are required; every other field may be
 * left out and is then null.
 */
@InvokeArg
public final class Channel {
    private String id;
    private String name;
    private String description;
    private String sound;
    /**
     * Boxed Boolean, like vibration, so that an absent value stays null instead of becoming false.
     */
    private Boolean lights;
    private String lightsColor;
    private Boolean vibration;
    /**
     * Built from the frontend's number through Importance.fromValue, which throws for a number
     * that matches no constant.
     */
    private Importance importance;
    private Visibility visibility;

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public final String getSound() {
        return sound;
    }

    public final Boolean getLights() {
        return lights;
    }

    public final String getLightsColor() {
        return lightsColor;
    }

    public final Boolean getVibration() {
        return vibration;
    }

    public final Importance getImportance() {
        return importance;
    }

    public final Visibility getVisibility() {
        return visibility;
    }
}
