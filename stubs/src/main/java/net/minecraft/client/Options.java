// Stand-in for the host's client options: the camera perspective and the key mappings the
// client listens to.
package net.minecraft.client;

public class Options {
    private final CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }
}
