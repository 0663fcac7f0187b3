/*
 * Pairs the camera use cases to bind with an effects list; both lists are stored exactly as
 * passed.
 */
package unnamed;

import java.util.List;

public final class UseCaseBundle {
    public final List<CameraUseCase> useCases;
    public final List effects;

    public UseCaseBundle(List<CameraUseCase> useCases, List effects) {
        this.useCases = useCases;
        this.effects = effects;
    }
}
