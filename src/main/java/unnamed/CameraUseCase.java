/*
 * An empty class whose instances are compared by identity.
 */
package unnamed;

public class CameraUseCase {
}
