package unnamed;

/**
 * The camera core; its services are null until it is initialized.
 */
public final class CameraInstance {
    public volatile CameraServices services;
}
