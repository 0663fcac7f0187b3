/*
 * An empty configuration type that size specs return as their default.
 */
package unnamed;

public class SpecConfig {
}
