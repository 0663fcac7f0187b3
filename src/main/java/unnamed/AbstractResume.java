package unnamed;

/**
 * Resumes a suspended call when its owner job is cancelled.
 */
public abstract class AbstractResume {
    public Job owner;

    public Job getOwner() {
        return owner;
    }

    public abstract boolean allowsCancel();

    public abstract void onCancelled(Throwable cause);
}
