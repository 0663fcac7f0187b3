package unnamed;

public final class CloseSuppressor {
    private CloseSuppressor() {
    }

    /** Closes the resource after cause was thrown; a failure to close is added to cause as suppressed. */
    public static void closeAfterFailure(AutoCloseable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
