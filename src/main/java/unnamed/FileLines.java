/*
 * Reads a whole UTF-8 text file into a list of lines in one call; malformed bytes or an unreadable
 * file throw IOException.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public final class FileLines {
    private FileLines() {
    }

    /** All lines of a UTF-8 text file. */
    public static List<String> readAll(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }
}
