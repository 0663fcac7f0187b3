/*
 * Closeable factory that opens a session for a connection string.
 */
package unnamed;

public interface SessionFactory extends AutoCloseable {
    Session createSession(String connectionString);
}
