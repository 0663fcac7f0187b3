package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the chains that the handlers register when they load.
 */
public final class ChainRegistry {
    public static final List<PrimaryChain> chains = new CopyOnWriteArrayList<>();

    private ChainRegistry() {
    }

    public static void register(PrimaryChain chain) {
        chains.add(chain);
    }

    /** A new outer secondary level around the chain. */
    public static SecondaryChain wrapSecondary(SecondaryChain inner, int level) {
        SecondaryChain outer = new SecondaryChain(level);
        outer.inner = inner;
        return outer;
    }
}
