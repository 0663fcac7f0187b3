/*
 * An empty type that the tests hand out as frames pulled from a source.
 */
package unnamed;

public class PendingResult {
}
