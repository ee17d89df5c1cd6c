// Stand-in for the host's TeleportTransition: where a teleport leads (level and position) and what
// runs after it.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, float yRot, float xRot, PostTeleportTransition postTeleportTransition) {
    @FunctionalInterface
    public interface PostTeleportTransition {
        void onTransition(Entity entity);
    }
}
