package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera that one owner uses through one selector, with the use cases bound to it.
 */
public final class BoundCamera {
    public final LifecycleHost owner;
    public final CameraSelection selector;
    public final List<CameraUseCase> useCases = new ArrayList<>();

    public BoundCamera(LifecycleHost owner, CameraSelection selector) {
        this.owner = owner;
        this.selector = selector;
    }
}
