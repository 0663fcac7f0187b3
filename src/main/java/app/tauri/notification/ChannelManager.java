/*
 * Builds an Android notification channel from the invoke's arguments and registers it with the
 * notification manager held in the public field. Missing importance, visibility, vibration and
 * lights fall back to defaults. A light color that cannot be parsed is logged and skipped. A sound
 * name is turned into a raw resource URI of the activity's package, so activity must be set
 * whenever a sound is given. Below API 26 the call is rejected; with a null manager nothing is
 * registered but the invoke still resolves.
 */
package app.tauri.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import app.tauri.Logger;
import app.tauri.plugin.Invoke;

import unnamed.StringUtils;

public final class ChannelManager {
    public Activity activity;
    public NotificationManager notificationManager;

    public final void createChannel(Invoke invoke) {
        // Notification channels exist only from API 26 (O), so older devices skip straight to the
        // rejection at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Channel channel = invoke.parseArgs(Channel.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = channel.getId();
                String name = channel.getName();
                Importance importance = channel.getImportance();
                // A missing importance becomes Importance.Default, and its value field is the int
                // importance the Android constructor expects.
                NotificationChannel androidChannel =
                        new NotificationChannel(id, name, (importance == null ? Importance.Default : importance).value);
                androidChannel.setDescription(channel.getDescription());
                Visibility visibility = channel.getVisibility();
                androidChannel.setLockscreenVisibility(
                        (visibility == null ? Visibility.Private : visibility).value);
                Boolean vibration = channel.getVibration();
                // A null flag disables vibration here, and lights on the next lines, instead of
                // leaving the platform default.
                androidChannel.enableVibration(vibration != null ? vibration : false);
                Boolean lights = channel.getLights();
                androidChannel.enableLights(lights != null ? lights : false);
                String lightsColor = channel.getLightsColor();
                if (lightsColor == null) {
                    lightsColor = "";
                }
                // Missing or empty color leaves the channel's default light color.
                // Color.parseColor throws IllegalArgumentException for strings it does not
                // recognise, which is logged and otherwise ignored, so the channel is still
                // created.
                if (!lightsColor.isEmpty()) {
                    try {
                        androidChannel.setLightColor(Color.parseColor(lightsColor));
                    } catch (IllegalArgumentException e) {
                        Logger.Companion.error("NotificationChannel");
                    }
                }
                String sound = channel.getSound();
                if (sound == null) {
                    sound = "";
                }
                if (!sound.isEmpty()) {
                    String noExt =
                            StringUtils.contains(sound, ".", false) ? sound.substring(0, sound.lastIndexOf('.')) : sound;
                    Uri soundUri = Uri.parse("android.resource://" + this.activity.getPackageName() + "/raw/" + noExt);
                    AudioAttributes sonificationAudioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();

                    androidChannel.setSound(soundUri, sonificationAudioAttributes);
                }
                NotificationManager notificationManager = this.notificationManager;
                // With no manager the channel is silently not registered, yet resolve below still
                // reports success.
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(androidChannel);
                }
            }
            invoke.resolve();
            return;
        }
        invoke.reject("channel not available");
    }
}
