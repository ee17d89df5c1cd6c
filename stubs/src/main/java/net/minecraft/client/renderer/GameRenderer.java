// Stand-in for the host's game renderer; 3D drawing is not done here, it only holds the camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera;

    public GameRenderer(Camera mainCamera) {
        this.mainCamera = mainCamera;
    }

    public Camera mainCamera() {
        return mainCamera;
    }
}
