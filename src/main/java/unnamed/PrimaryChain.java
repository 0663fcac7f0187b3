package unnamed;

/**
 * One level of a handler chain: its level, the type it is attached to and the chain it wraps.
 */
public class PrimaryChain {
    public final int level;
    public Class type;
    public PrimaryChain inner;

    public PrimaryChain(int level) {
        this.level = level;
    }
}
