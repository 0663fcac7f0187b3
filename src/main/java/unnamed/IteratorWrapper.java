package unnamed;

import java.util.Iterator;

/**
 * Hands out the given iterator. The int is a lambda index and is ignored.
 */
public final class IteratorWrapper<T> implements Iterable<T> {
    private final Iterator<T> iterator;

    public IteratorWrapper(int ignoredIndex, Iterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public Iterator<T> iterator() {
        return iterator;
    }
}
