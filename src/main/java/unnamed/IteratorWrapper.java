/*
 * Adapts a single existing iterator to Iterable so that a for-each loop can consume it.
 */
package unnamed;

import java.util.Iterator;

/**
 * Hands out the given iterator.
 */
public final class IteratorWrapper<T> implements Iterable<T> {
    private final Iterator<T> iterator;

    public IteratorWrapper(Iterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public Iterator<T> iterator() {
        // The same iterator comes back on every call, so a second loop continues where the first
        // stopped.
        return iterator;
    }
}
