/*
 * Loading the class registers a four-level nested SecondaryType chain with ChainRegistry. reject
 * always throws the exception that ChainBuilder.unsupported builds from its first argument, and
 * ignores the second.
 */
package unnamed;

public final class RejectingMapper implements PairConsumer {
    public static final RejectingMapper INSTANCE = new RejectingMapper();

    // Registers the secondary type chain with levels one to four.
    static {
        ChainRegistry.register(ChainBuilder.attachSecondary(SecondaryType.class, ChainRegistry.wrapSecondary(ChainBuilder.attachSecondary(SecondaryType.class, ChainRegistry.wrapSecondary(ChainBuilder.attachSecondary(SecondaryType.class, ChainRegistry.wrapSecondary(ChainBuilder.attachSecondary(SecondaryType.class, new SecondaryChain(1)), 2)), 3)), 4)));
    }

    @Override
    public final void reject(Object obj, Object obj2) {
        throw ChainBuilder.unsupported(obj);
    }
}
