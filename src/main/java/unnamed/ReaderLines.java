package unnamed;

import java.io.BufferedReader;
import java.util.Iterator;

/**
 * The lines of a reader, read as they are iterated. The int is a lambda index and is ignored.
 */
public final class ReaderLines implements Iterable<String> {
    private final BufferedReader reader;

    public ReaderLines(int ignoredIndex, BufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public Iterator<String> iterator() {
        return reader.lines().iterator();
    }
}
