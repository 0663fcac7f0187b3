/*
 * An empty marker interface that the rejecting handlers' chains record as their type.
 */
package unnamed;

public interface PrimaryType {
}
