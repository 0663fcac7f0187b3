/*
 * Acts as two chained steps. apply ignores its Void input and returns the observer source's
 * next-frame result. call sets the observer's state to STREAMING and returns null.
 */
package unnamed;

public final class StreamingAdapter implements AsyncStep, SyncStep {
    public final StreamStateObserver observer;

    public StreamingAdapter(StreamStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public PendingResult apply(Object obj) {
        Void ignored = (Void) obj;
        return this.observer.source.nextFrame();
    }

    @Override
    public Object call(Object obj) {
        Void ignored = (Void) obj;
        this.observer.updateStreamState(StreamState.STREAMING);
        return null;
    }
}
