/*
 * An empty value type; the tests store instances in a class map and compare them by identity.
 */
package unnamed;

public class MappedValue {
}
