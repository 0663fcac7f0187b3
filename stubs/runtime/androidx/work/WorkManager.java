// Stand-in for androidx.work (not served here). It runs each enqueued worker class for real on
// background threads and keeps one work per unique name: REPLACE cancels the older one, a periodic
// work runs again after each interval (its first run comes one interval after it is enqueued), and
// cancelUniqueWork stops it. awaitIdle and isScheduled are for the host example and the tests.
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class WorkManager {
    private static WorkManager instance;

    private final Context context;
    private final Map<String, Future<?>> works = new HashMap<>();
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2, runnable -> {
        Thread thread = new Thread(runnable, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });

    private WorkManager(Context context) {
        this.context = context;
    }

    /** One instance per application; a new application (a new run) starts with no works. */
    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.executor.shutdownNow();
            }
            instance = new WorkManager(app);
        }
        return instance;
    }

    public synchronized void enqueueUniqueWork(String name, ExistingWorkPolicy policy, List<OneTimeWorkRequest> requests) {
        cancelUniqueWork(name);
        works.put(name, executor.submit(() -> {
            for (OneTimeWorkRequest request : requests) {
                run(request);
            }
        }));
    }

    public synchronized void enqueueUniquePeriodicWork(String name, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        cancelUniqueWork(name);
        long interval = request.repeatIntervalMillis;
        works.put(name, executor.scheduleWithFixedDelay(() -> run(request), interval, interval, TimeUnit.MILLISECONDS));
    }

    public synchronized void cancelUniqueWork(String name) {
        Future<?> work = works.remove(name);
        if (work != null) {
            work.cancel(false);
        }
    }

    public synchronized boolean isScheduled(String name) {
        Future<?> work = works.get(name);
        return work != null && !work.isDone();
    }

    /** Waits until every one-time work has finished; false when the time ran out. */
    public boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        for (Future<?> work : snapshot()) {
            if (work instanceof RunnableScheduledFuture && ((RunnableScheduledFuture<?>) work).isPeriodic()) {
                continue;
            }
            try {
                work.get(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (java.util.concurrent.TimeoutException e) {
                return false;
            } catch (java.util.concurrent.CancellationException | java.util.concurrent.ExecutionException ignored) {
                // a cancelled or failed work is finished too
            }
        }
        return true;
    }

    private synchronized List<Future<?>> snapshot() {
        return List.copyOf(works.values());
    }

    private void run(WorkRequest request) {
        try {
            Worker worker = (Worker) request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.id));
            worker.doWork();
        } catch (Exception e) {
            Log.w("WorkManager", "work " + request.workerClass.getName() + " failed", e);
        }
    }
}
