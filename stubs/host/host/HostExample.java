// The host example: the Tauri runtime's part (and no more) and the device's part, under Robolectric
// as the Android host. It is not a test: main runs it on a file of invocations, one a line:
//   edr enroll {"mdmUrl": ...} | edr status | shell open "https://example.org" |
//   notification createChannel {...} | device adminOn | device adminOff |
//   device install <package> [versionCode] | device remove <package> | device wait
// It prints each resolve or reject, each event a plugin triggers, each started activity and each
// created channel.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.work.WorkManager;

import app.tauri.notification.ChannelManager;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.Plugin;
import app.tauri.shell.ShellPlugin;

import de.telvara.edr.EdrAdminReceiver;
import de.telvara.edr.EdrPlugin;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostExample {
    public static void main(String[] args) {
        // A system property, because the run happens in Robolectric's class loader.
        System.setProperty("host.file", args[0]);
        org.junit.runner.Result result = new JUnitCore().run(Request.method(HostExample.class, "run"));
        result.getFailures().forEach(failure -> System.out.println("host failed: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AndroidKeyStoreProvider.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelManager channels = new ChannelManager();
        channels.activity = activity;
        channels.notificationManager = activity.getSystemService(NotificationManager.class);
        Map<String, Object> targets = Map.of("edr", new EdrPlugin(activity), "shell", new ShellPlugin(activity), "notification", channels);
        for (Object target : targets.values()) {
            if (target instanceof Plugin) {
                Plugin plugin = (Plugin) target;
                plugin.eventListener = (event, data) -> System.out.println("  event " + event + " " + data);
                // Each plugin gets its own new WebView here, whereas the Tauri runtime hands every
                // plugin the app's one WebView.
                plugin.load(new WebView(activity));
            }
        }
        DevicePolicyManager dpm = activity.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(activity, EdrAdminReceiver.class);
        Set<String> shownChannels = new HashSet<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("host.file")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.trim().split("\\s+", 3);
            String arg = parts.length > 2 ? parts[2] : "{}";
            if (parts[0].equals("device")) {
                switch (parts[1]) {
                    case "adminOn", "adminOff" -> {
                        boolean on = parts[1].equals("adminOn");
                        if (on) {
                            // The shadow marks the admin active at once; on a device the user has
                            // to confirm activation, and the system itself sends the enabled or
                            // disabled broadcast that is sent by hand below.
                            shadowOf(dpm).setActiveAdmin(admin);
                        } else {
                            dpm.removeActiveAdmin(admin);
                        }
                        activity.sendBroadcast(new Intent(on ? DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED
                                : DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                    case "install" -> {
                        String[] app = arg.split("\\s+");
                        PackageInfo info = new PackageInfo();
                        info.packageName = app[0];
                        info.setLongVersionCode(app.length > 1 ? Long.parseLong(app[1]) : 1);
                        info.versionName = String.valueOf(info.getLongVersionCode());
                        info.applicationInfo = new ApplicationInfo();
                        info.applicationInfo.packageName = app[0];
                        shadowOf(activity.getPackageManager()).installPackage(info);
                    }
                    case "remove" -> shadowOf(activity.getPackageManager()).removePackage(arg);
                    case "wait" -> System.out.println("  background work "
                            + (WorkManager.getInstance(activity).awaitIdle(120_000) ? "done" : "still running"));
                    default -> System.out.println("  unknown device action " + parts[1]);
                }
                continue;
            }
            Object target = targets.get(parts[0]);
            CompletableFuture<String> answer = new CompletableFuture<>();
            Invoke invoke = new Invoke(arg, (resolved, data) -> answer.complete((resolved ? "resolve " : "reject ") + data));
            try {
                // Any public method that takes an Invoke can be called by name here; the Tauri
                // runtime dispatches only to methods marked with its Command annotation.
                target.getClass().getMethod(parts[1], Invoke.class).invoke(target, invoke);
            } catch (InvocationTargetException thrown) {
                // As the runtime that dispatches the commands does: what a command throws is its reject.
                answer.complete("reject " + thrown.getCause().getMessage());
            }
            System.out.println("  " + answer.get(120, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("  activity " + started + " " + started.getExtras());
            }
            for (NotificationChannel channel : channels.notificationManager.getNotificationChannels()) {
                if (shownChannels.add(channel.getId())) {
                    System.out.println("  channel " + channel);
                }
            }
        }
        WorkManager.getInstance(activity).awaitIdle(120_000);
    }
}
