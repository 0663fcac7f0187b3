/*
 * Stores the camera operating mode as a plain int that the setter replaces and the getter returns,
 * with no range check.
 */
package unnamed;

public final class CameraCoordinator {
    private int cameraOperatingMode;

    public int getCameraOperatingMode() {
        return cameraOperatingMode;
    }

    public void setCameraOperatingMode(int cameraOperatingMode) {
        this.cameraOperatingMode = cameraOperatingMode;
    }
}
