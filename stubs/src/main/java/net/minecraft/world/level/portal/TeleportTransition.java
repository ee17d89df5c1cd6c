// Stand-in for the host's TeleportTransition: where a teleport leads (level, position, facing) and
// what runs after it.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, float yRot, float xRot, PostTeleportTransition postTeleportTransition) {
    /** What runs after a teleport, with the entity that arrived. */
    public interface PostTeleportTransition {
        void onTransition(Entity entity);
    }
}
