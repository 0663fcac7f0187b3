/*
 * Rejects a pair of values; each implementation in the tests throws, and its message names the
 * first value.
 */
package unnamed;

public interface PairConsumer {
    void reject(Object first, Object second);
}
