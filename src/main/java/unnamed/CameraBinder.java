/*
 * Binds a set of use cases to one selected camera for a lifecycle host, through the shared
 * provider. bindToLifecycle reads the provider's current operating mode and refuses mode 2.
 * Otherwise it sets mode 1 and hands the provider's static bind routine a bundle of the use cases
 * plus an empty second list. All of this runs inside one trace section.
 */
package unnamed;

import android.os.Trace;

import java.util.Arrays;
import java.util.Collections;

public final class CameraBinder {
    /**
     * Shared binder, backed by a provider instance created when the class loads.
     */
    public static final CameraBinder DEFAULT = new CameraBinder(new CameraProviderImpl());
    public final CameraProviderImpl cameraRepository;

    public CameraBinder(CameraProviderImpl cameraRepository) {
        this.cameraRepository = cameraRepository;
    }

    public final BoundCamera bindToLifecycle(LifecycleHost lifecycleOwner, CameraSelection cameraSelector, CameraUseCase... useCaseArgs) {
        CameraProviderImpl provider = this.cameraRepository;
        // The bundle wraps this copy, not the caller's varargs array.
        CameraUseCase[] useCases = Arrays.copyOf(useCaseArgs, useCaseArgs.length);
        Trace.beginSection(TraceLabels.label("CX:bindToLifecycle"));
        try {
            CameraInstance instance = provider.cameraCore;
            int mode;
            // With no core instance yet, the mode counts as 0 and binding goes ahead.
            if (instance == null) {
                mode = 0;
            } else {
                CameraServices services = instance.services;
                if (services == null) {
                    throw new IllegalStateException("CameraX not initialized yet.");
                }
                mode = services.coordinator.getCameraOperatingMode();
            }
            if (mode == 2) {
                throw new UnsupportedOperationException("bindToLifecycle for single camera is not supported in concurrent camera mode, call unbindAll() first");
            }
            provider.setCameraOperatingMode(1);
            return CameraProviderImpl.bindUseCases(provider, lifecycleOwner, cameraSelector, new UseCaseBundle(CollectionUtils.asList(useCases), Collections.emptyList()));
        } finally {
            // Closes the trace section on the success path and after either throw above.
            Trace.endSection();
        }
    }
}
