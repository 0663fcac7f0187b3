/*
 * An empty marker interface recorded as the type of secondary chains.
 */
package unnamed;

public interface SecondaryType {
}
