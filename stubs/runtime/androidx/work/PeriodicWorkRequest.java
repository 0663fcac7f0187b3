// Stand-in for androidx.work (not served here): a work that repeats at its interval.
package androidx.work;

import java.util.concurrent.TimeUnit;

/**
 * Unlike WorkManager, which raises an interval under fifteen minutes to fifteen, this stub keeps
 * the interval exactly as given.
 */
public final class PeriodicWorkRequest extends WorkRequest {
    private PeriodicWorkRequest(Class<? extends ListenableWorker> workerClass, Constraints constraints, long intervalMillis) {
        super(workerClass, constraints, intervalMillis);
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private final long intervalMillis;
        private Constraints constraints = new Constraints.Builder().build();

        public Builder(Class<? extends ListenableWorker> workerClass, long repeatInterval, TimeUnit unit) {
            this.workerClass = workerClass;
            this.intervalMillis = unit.toMillis(repeatInterval);
        }

        public Builder setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return this;
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(workerClass, constraints, intervalMillis);
        }
    }
}
