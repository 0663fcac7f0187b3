/*
 * Robolectric tests for the shell plugin's open command and for ChannelManager.createChannel. Each
 * command receives an Invoke whose callback appends "resolved data" to answers. This lets a test
 * check both the effect inside the emulated system and how the command answered. Before every
 * test, setUp builds a fresh activity and wires it and its NotificationManager into a new
 * ChannelManager.
 */
package app.tauri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import app.tauri.notification.ChannelManager;
import app.tauri.plugin.Invoke;
import app.tauri.shell.ShellPlugin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellAndNotificationTest {
    /**
     * Collects answers in call order; for example, a resolve without data appears as "true null".
     */
    private final List<String> answers = new ArrayList<>();
    private Activity activity;
    private ChannelManager channels;
    private NotificationManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = activity.getSystemService(NotificationManager.class);
        channels = new ChannelManager();
        channels.activity = activity;
        channels.notificationManager = manager;
    }

    private Invoke invoke(String args) {
        return new Invoke(args, (resolved, data) -> answers.add(resolved + " " + data));
    }

    @Test
    public void openStartsTheViewActivityOrRejects() {
        // A plain JSON string argument is taken as the URL and opened with an ACTION_VIEW intent.
        new ShellPlugin(activity).open(invoke("\"https://example.org\""));
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org", view.getDataString());
        // An object holding a number in place of the URL cannot be deserialized, so the call is
        // rejected.
        new ShellPlugin(activity).open(invoke("{\"url\":1}"));
        // The first answer belongs to the successful open and the second to the rejected one.
        assertEquals("true null", answers.get(0));
        assertTrue(answers.get(1).startsWith("false Cannot deserialize"));
    }

    @Test
    public void createChannelAppliesDefaultsAndArguments() {
        // With only an id and a name, the channel gets default importance, private lockscreen
        // visibility, and neither vibration nor lights.
        channels.createChannel(invoke("{\"id\":\"plain\",\"name\":\"Plain\"}"));
        NotificationChannel plain = manager.getNotificationChannel("plain");
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, plain.getImportance());
        assertEquals(Notification.VISIBILITY_PRIVATE, plain.getLockscreenVisibility());
        assertFalse(plain.shouldVibrate() || plain.shouldShowLights());

        // Importance 4 maps to IMPORTANCE_HIGH and visibility 1 maps to VISIBILITY_PUBLIC.
        channels.createChannel(invoke("{\"id\":\"alerts\",\"name\":\"Alerts\",\"importance\":4,\"visibility\":1,"
                + "\"lights\":true,\"lightsColor\":\"#FF0000\",\"vibration\":true,\"sound\":\"alarm.wav\"}"));
        NotificationChannel alerts = manager.getNotificationChannel("alerts");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, alerts.getImportance());
        assertEquals(Notification.VISIBILITY_PUBLIC, alerts.getLockscreenVisibility());
        // The colour "#FF0000" becomes opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, alerts.getLightColor());
        // The sound file name loses its extension inside the raw resource URI.
        assertEquals("android.resource://de.telvara.edr/raw/alarm", alerts.getSound().toString());
    }

    @Test
    public void badColourIsOnlyLoggedAndNoManagerStillResolves() {
        channels.createChannel(invoke("{\"id\":\"news\",\"name\":\"News\",\"lightsColor\":\"nope\"}"));
        // An unparseable colour leaves the light colour at 0, yet the channel is still created.
        assertEquals(0, manager.getNotificationChannel("news").getLightColor());
        // Without a manager, createChannel still resolves, so both calls in this test answer "true
        // null".
        channels.notificationManager = null;
        channels.createChannel(invoke("{\"id\":\"lost\",\"name\":\"Lost\"}"));
        assertEquals(List.of("true null", "true null"), answers);
    }
}
