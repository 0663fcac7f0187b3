package unnamed;

import java.io.BufferedReader;
import java.util.Iterator;

/**
 * The lines of a reader, read as they are iterated.
 */
public final class ReaderLines implements Iterable<String> {
    private final BufferedReader reader;

    public ReaderLines(BufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public Iterator<String> iterator() {
        return reader.lines().iterator();
    }
}
