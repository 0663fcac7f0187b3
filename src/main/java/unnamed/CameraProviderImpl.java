package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the cameras bound per owner and selector. cameraCore is null until the camera core exists.
 */
public final class CameraProviderImpl {
    public volatile CameraInstance cameraCore;
    private final List<BoundCamera> bound = new ArrayList<>();

    public void setCameraOperatingMode(int mode) {
        CameraInstance core = cameraCore;
        if (core != null && core.services != null) {
            core.services.coordinator.setCameraOperatingMode(mode);
        }
    }

    /**
     * Binds the bundle's use cases to the camera of that owner and selector and answers it. A use
     * case bound to another owner's camera is refused.
     */
    public static BoundCamera bindUseCases(CameraProviderImpl provider, LifecycleHost owner, CameraSelection selector, UseCaseBundle bundle) {
        synchronized (provider.bound) {
            BoundCamera camera = null;
            for (BoundCamera candidate : provider.bound) {
                if (candidate.owner == owner && candidate.selector == selector) {
                    camera = candidate;
                }
            }
            for (BoundCamera other : provider.bound) {
                for (CameraUseCase useCase : bundle.useCases) {
                    if (other != camera && other.useCases.contains(useCase)) {
                        throw new IllegalArgumentException("Use case already bound to a different lifecycle.");
                    }
                }
            }
            if (camera == null) {
                camera = new BoundCamera(owner, selector);
                provider.bound.add(camera);
            }
            for (CameraUseCase useCase : bundle.useCases) {
                if (!camera.useCases.contains(useCase)) {
                    camera.useCases.add(useCase);
                }
            }
            return camera;
        }
    }
}
