package unnamed;

/**
 * A job whose state is its value once it completed, or a FailedState.
 */
public class Job {
    public volatile Object state;

    public Object getState() {
        return state;
    }
}
