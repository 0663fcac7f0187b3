package unnamed;

public final class ChainBuilder {
    private ChainBuilder() {
    }

    public static PrimaryChain attach(Class type, PrimaryChain chain) {
        chain.type = type;
        return chain;
    }

    public static SecondaryChain attachSecondary(Class type, SecondaryChain chain) {
        chain.type = type;
        return chain;
    }

    /** A new outer level around the chain. */
    public static PrimaryChain wrap(PrimaryChain inner, int level) {
        PrimaryChain outer = new PrimaryChain(level);
        outer.inner = inner;
        return outer;
    }

    /** The exception that a rejecting handler throws for the value. */
    public static RuntimeException unsupported(Object value) {
        return new UnsupportedOperationException("Unsupported value: " + value);
    }
}
