package unnamed;

/**
 * A suspended call; resumeWith hands it its result, a value or a Failures.Failure.
 */
public final class SuspendedCall implements Resumable {
    public Object result;

    @Override
    public void resumeWith(Object result) {
        this.result = result;
    }
}
