package unnamed;

public final class SingleRejectingHandler implements PairConsumer {
    public static final SingleRejectingHandler INSTANCE = new SingleRejectingHandler();

    // Registers the primary type chain with levels one and two.
    static {
        // The level-1 chain is attached and then wrapped with level 2 outermost.
        ChainRegistry.register(ChainBuilder.attach(PrimaryType.class, ChainBuilder.wrap(ChainBuilder.attach(PrimaryType.class, new PrimaryChain(1)), 2)));
    }

    @Override
    public final void reject(Object obj, Object obj2) {
        // Always throws, built from the first argument; the second is ignored.
        throw ChainBuilder.unsupported(obj);
    }
}
