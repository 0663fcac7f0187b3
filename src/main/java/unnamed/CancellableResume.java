/*
 * Resumes a wrapped suspended call when its owner is cancelled, passing on the owner's current
 * state. A failed state arrives as a wrapped failure of its cause, and any other state as its
 * unboxed value. allowsCancel always reports false.
 */
package unnamed;

public final class CancellableResume extends AbstractResume {
    public final SuspendedCall continuation;

    public CancellableResume(SuspendedCall actualCont) {
        this.continuation = actualCont;
    }

    @Override
    public final boolean allowsCancel() {
        return false;
    }

    @Override
    public final void onCancelled(Throwable cause) {
        Object state = this.getOwner().getState();
        Resumable actualCont = this.continuation;
        if (state instanceof FailedState) {
            Throwable exception = ((FailedState) state).cause;
            actualCont.resumeWith(Failures.wrap(exception));
        } else {
            Object result = StateValues.unbox(state);
            actualCont.resumeWith(result);
        }
    }
}
