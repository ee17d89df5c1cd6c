// The host example's play connection of a joined player. The stand-in applies no mixin, so this
// connection carries by hand what the mod's ServerDragonVehicleMovementMixin adds to the game's
// one: a move of the ridden dragon made by the server counts as the player's own movement.
package standin;

import com.brivibex.network.ServerAuthoritativeVehicleMovement;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class HostPlayConnection extends ServerGamePacketListenerImpl implements ServerAuthoritativeVehicleMovement {
    HostPlayConnection(ServerPlayer player) {
        super(player);
    }

    @Override
    public void brivibex$recordServerVehicleMovement(Entity vehicle, Vec3 movement) {
        player.level().getChunkSource().move(player);
        player.checkMovementStatistics(movement.x, movement.y, movement.z);
    }
}
