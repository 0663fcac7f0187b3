package unnamed;

public final class Failures {
    private Failures() {
    }

    /** The result of a call that failed with the exception. */
    public static Object wrap(Throwable exception) {
        return new Failure(exception);
    }

    public static final class Failure {
        public final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
