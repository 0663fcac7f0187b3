/*
 * Declares one method that answers the next frame as a PendingResult.
 */
package unnamed;

public interface FrameSource {
    PendingResult nextFrame();
}
