package unnamed;

/**
 * One probe of the integrity report.
 */
public interface ValueProvider {
    Object get() throws Exception;
}
