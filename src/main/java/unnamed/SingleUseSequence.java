/*
 * Wraps an Iterable so that it can be iterated only once: the first iterator() call takes the
 * source's iterator and forgets the source.
 */
package unnamed;

import java.util.Iterator;

/**
 * Iterates its source once; a second iteration throws.
 */
public final class SingleUseSequence<T> implements Iterable<T> {
    private Iterable<T> source;

    public SingleUseSequence(Iterable<T> source) {
        this.source = source;
    }

    @Override
    public synchronized Iterator<T> iterator() {
        if (source == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        Iterator<T> iterator = source.iterator();
        // Clearing the source marks the sequence as consumed, and synchronized stops two threads
        // from both getting an iterator.
        source = null;
        return iterator;
    }
}
