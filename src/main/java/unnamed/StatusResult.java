package unnamed;

/**
 * A pair of values.
 */
public final class StatusResult {
    public final Object first;
    public final Object second;

    public StatusResult(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
