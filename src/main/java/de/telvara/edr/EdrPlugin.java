/*
 * Connects the frontend to the device agent: commands enroll, check in, read status and unenroll,
 * and status changes come back as "stateChanged" events. The agent calls of enroll, runNow, status
 * and unenroll run on one single-thread executor, so they never overlap and finish in submission
 * order. On load the plugin puts its listener into the shared static list of MdmAgent and, if
 * credentials are stored, schedules the periodic check-in and queues an immediate run; onDestroy
 * takes the listener out again. Agent results are JSONObjects converted to JSObjects through their
 * text form.
 */
package de.telvara.edr;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.CheckinListener;
import unnamed.EdrAgentAdapter;
import unnamed.EdrScheduler;
import unnamed.HttpException;
import unnamed.MdmAgent;

/**
 * Tauri-Plugin fuer Anmeldung, Abmeldung, Status und Check-in des Geraete-Agenten.
 */
@TauriPlugin
public final class EdrPlugin extends Plugin {

    private final Activity activity;
    private final MdmAgent agent;
    /**
     * A single thread keeps commands from this plugin strictly sequential, for example an unenroll
     * queued after runNow only starts once that check-in returns.
     */
    private final ExecutorService io;
    /**
     * Held in a field so the identical instance can be removed in onDestroy; a fresh lambda would
     * not match the registered one.
     */
    private final CheckinListener listener;

    public EdrPlugin(Activity activity) {
        super(activity);
        this.activity = activity;
        agent = new MdmAgent(activity.getApplicationContext());
        io = Executors.newSingleThreadExecutor();
        // Statusaenderungen des Agenten als "stateChanged" an das Frontend weiterreichen
        listener = object -> {
            trigger("stateChanged", toJs(object));
        };
    }

    @Override
    public void load(WebView webView) {
        // A repeated load keeps the listener once; onDestroy removes it.
        MdmAgent.listeners.addIfAbsent(listener);
        // angemeldet: periodischen Check-in planen und sofort einen einmaligen Lauf anstossen
        if (new EdrAgentAdapter(activity).loadCredentials() != null) {
            // The periodic check-in is scheduled first, then a one-time run with the same
            // constraints. REPLACE under the unique name "telvara-edr-now" makes a repeated load
            // replace a pending immediate run instead of queuing a second one.
            EdrScheduler.schedule(activity);
            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(EdrWorker.class);
            requestBuilder.setConstraints(EdrScheduler.constraints());
            OneTimeWorkRequest request = requestBuilder.build();
            WorkManager workManager = WorkManager.getInstance(activity);
            List list = Collections.singletonList(request);
            workManager.enqueueUniqueWork("telvara-edr-now", ExistingWorkPolicy.REPLACE, list);
        }
    }

    @Override
    public void onDestroy() {
        MdmAgent.listeners.remove(listener);
    }

    @Command
    public final void enroll(Invoke invoke) {
        // The arguments are parsed before queuing, and the lambda captures the parsed object.
        EnrollArgs args = invoke.parseArgs(EnrollArgs.class);
        io.execute(() -> {
            try {
                agent.enroll(args.getMdmUrl(), args.getEdrUrl(), args.getToken(), args.getDeviceName());
                invoke.resolve(toJs(agent.checkIn()));
            } catch (HttpException e) {
                // 400, 404 and 410 mean the invitation itself is rejected. Any other code, for
                // example 500, yields "MDM-Anmeldung fehlgeschlagen (HTTP 500)".
                int statusCode = e.statusCode;
                invoke.reject(statusCode != 400 && statusCode != 404 && statusCode != 410
                        ? "MDM-Anmeldung fehlgeschlagen (HTTP " + statusCode + ")"
                        : "Einladung ungueltig oder abgelaufen");
            } catch (Exception e) {
                String message = e.getMessage();
                // Exceptions without a message fall back to a generic text.
                invoke.reject(message == null ? "Anmeldung fehlgeschlagen" : message);
            }
        });
    }

    @Command
    public final void requestDeviceAdmin(Invoke invoke) {
        // Nur wenn der Receiver noch nicht aktiv ist, den System-Dialog zur Aktivierung oeffnen
        if (!agent.isDeviceAdminActive()) {
            ComponentName admin = new ComponentName(activity, EdrAdminReceiver.class);
            activity.startActivity(
                    new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                            .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin)
                            .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                    activity.getString(R.string.admin_explanation)));
        }
        // Resolves at once with the status as it is now, without waiting for the system dialog. A
        // later activation reaches the frontend through EdrAdminReceiver notifying the listeners,
        // which triggers "stateChanged".
        invoke.resolve(toJs(agent.getStatus()));
    }

    @Command
    public final void runNow(Invoke invoke) {
        io.execute(() -> invoke.resolve(toJs(agent.checkIn())));
    }

    @Command
    public final void status(Invoke invoke) {
        io.execute(() -> invoke.resolve(toJs(agent.getStatus())));
    }

    @Command
    public final void unenroll(Invoke invoke) {
        io.execute(() -> {
            // The stored data is cleared first, then both unique work names are cancelled so that
            // neither the periodic nor a pending immediate run checks in after unenrolling.
            agent.store.clear();
            WorkManager.getInstance(agent.context).cancelUniqueWork("telvara-edr-checkin");
            WorkManager.getInstance(agent.context).cancelUniqueWork("telvara-edr-now");
            JSONObject status = agent.getStatus();
            // Each listener gets its own try block, so one that throws neither stops the others
            // nor prevents the resolve.
            for (CheckinListener callback : MdmAgent.listeners) {
                try {
                    callback.onCheckin(status);
                } catch (Exception e) {
                    // Fehler einzelner Listener werden ignoriert
                }
            }
            invoke.resolve(toJs(agent.getStatus()));
        });
    }

    private JSObject toJs(JSONObject o) {
        try {
            // The JSON text is parsed again into a JSObject. Any exception is rethrown unchanged
            // through sneakyThrow, without being declared or wrapped.
            return new JSObject(o.toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Reicht die Ausnahme unveraendert weiter, ohne sie als geprueft zu deklarieren
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased at runtime, so this cast never fails and the original throwable
        // escapes unwrapped. The RuntimeException return type only lets callers write throw in
        // front of the call.
        throw (T) thrown;
    }
}
