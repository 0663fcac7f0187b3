/*
 * Holds a single coordinator, created together with these services.
 */
package unnamed;

public final class CameraServices {
    public final CameraCoordinator coordinator = new CameraCoordinator();
}
