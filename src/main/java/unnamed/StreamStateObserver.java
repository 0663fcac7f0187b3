package unnamed;

/**
 * Pulls frames from its source and keeps the stream's state.
 */
public final class StreamStateObserver {
    public final FrameSource source;
    public volatile StreamState state = StreamState.IDLE;

    public StreamStateObserver(FrameSource source) {
        this.source = source;
    }

    public void updateStreamState(StreamState state) {
        this.state = state;
    }
}
