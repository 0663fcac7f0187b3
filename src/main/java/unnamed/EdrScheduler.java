/*
 * Registers the periodic check-in worker under one unique work name, using the interval stored in
 * preferences, or 900 seconds when none is stored.
 */
package unnamed;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import de.telvara.edr.EdrWorker;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the periodic background check-in.
 */
public final class EdrScheduler {
    public static void schedule(Context context) {
        long intervalSeconds = new EdrAgentAdapter(context).prefs.getLong("intervalSeconds", 900L);
        // WorkManager enforces its own minimum period, so a stored interval below that minimum
        // runs less often than asked.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(EdrWorker.class, intervalSeconds, TimeUnit.SECONDS)
                .setConstraints(constraints())
                .build();
        // REPLACE swaps any existing schedule for this one, so calling schedule again after the
        // interval changes applies the new period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("telvara-edr-checkin", ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    /** Check-ins need a connected network. */
    public static Constraints constraints() {
        return new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    }
}
