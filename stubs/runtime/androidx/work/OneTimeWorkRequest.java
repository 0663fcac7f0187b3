// Stand-in for androidx.work (not served here): a work that runs once.
package androidx.work;

/**
 * Builds a request from a worker class and constraints, which by default require no network.
 */
public final class OneTimeWorkRequest extends WorkRequest {
    private OneTimeWorkRequest(Class<? extends ListenableWorker> workerClass, Constraints constraints) {
        super(workerClass, constraints, 0);
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private Constraints constraints = new Constraints.Builder().build();

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass, constraints);
        }
    }
}
