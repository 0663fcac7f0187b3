/*
 * An empty interface whose instances the provider compares by identity.
 */
package unnamed;

public interface CameraSelection {
}
