// Stand-in for androidx.work (not served here): a request to run a worker class; a repeat interval of 0 runs it once.
package androidx.work;

import java.util.UUID;

public abstract class WorkRequest {
    public final UUID id = UUID.randomUUID();
    public final Class<? extends ListenableWorker> workerClass;
    public final Constraints constraints;
    public final long repeatIntervalMillis;

    WorkRequest(Class<? extends ListenableWorker> workerClass, Constraints constraints, long repeatIntervalMillis) {
        this.workerClass = workerClass;
        this.constraints = constraints;
        this.repeatIntervalMillis = repeatIntervalMillis;
    }
}
