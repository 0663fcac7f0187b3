/*
 * Holds the throwable of a failed state in a final field.
 */
package unnamed;

public final class FailedState {
    public final Throwable cause;

    public FailedState(Throwable cause) {
        this.cause = cause;
    }
}
