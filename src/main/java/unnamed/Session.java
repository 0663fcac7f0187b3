/*
 * A marker interface; it declares no members at all.
 */
package unnamed;

public interface Session {
}
