// Stand-in for the host's camera: it sits at the eyes of the client player.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Minecraft minecraft;

    Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Vec3 position() {
        if (minecraft.player == null) {
            return Vec3.ZERO;
        }
        return new Vec3(minecraft.player.getX(), minecraft.player.getEyeY(), minecraft.player.getZ());
    }
}
