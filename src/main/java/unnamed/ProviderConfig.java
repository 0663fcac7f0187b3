/*
 * An empty marker interface without any methods.
 */
package unnamed;

public interface ProviderConfig {
}
