/*
 * Loading the class registers a five-level nested PrimaryType chain with ChainRegistry. reject
 * always throws the exception that ChainBuilder.unsupported builds from its first argument; the
 * second argument is ignored.
 */
package unnamed;

public final class RejectingHandler implements PairConsumer {
    public static final RejectingHandler INSTANCE = new RejectingHandler();

    // Registers the primary type chain with levels one to five.
    static {
        ChainRegistry.register(ChainBuilder.attach(PrimaryType.class, ChainBuilder.wrap(ChainBuilder.attach(PrimaryType.class, ChainBuilder.wrap(ChainBuilder.attach(PrimaryType.class, ChainBuilder.wrap(ChainBuilder.attach(PrimaryType.class, ChainBuilder.wrap(ChainBuilder.attach(PrimaryType.class, new PrimaryChain(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void reject(Object obj, Object obj2) {
        throw ChainBuilder.unsupported(obj);
    }
}
