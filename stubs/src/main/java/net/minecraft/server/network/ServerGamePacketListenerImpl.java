// Stand-in for the host's server-side play connection of one player: holds the player it serves,
// shows it the vanilla packets sent to it (the others, such as an opened menu, go on to the
// player's client) and handles the vehicle moves its client reports.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ServerGamePacketListenerImpl implements PacketListener {
    public ServerPlayer player;
    /** The client's side of this connection, when the player has the client; it takes the packets the client acts on. */
    public Consumer<Packet<?>> client;
    private double vehicleLastGoodX;
    private double vehicleLastGoodY;
    private double vehicleLastGoodZ;
    private boolean clientVehicleIsFloating;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Shows a vanilla packet's visible part to the player: title and subtitle text are printed. */
    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            player.show("title", title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            player.show("subtitle", subtitle.text().getString());
        } else if (client != null) {
            client.accept(packet);
        }
    }

    /** The client moved the vehicle its player controls: the server's vehicle takes that place. */
    public void handleMoveVehicle(ServerboundMoveVehiclePacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, player.level());
        Entity vehicle = player.getRootVehicle();
        if (vehicle == player || vehicle.getControllingPassenger() != player) {
            return;
        }
        Vec3 movement = packet.position().subtract(vehicleLastGoodX, vehicleLastGoodY, vehicleLastGoodZ);
        vehicle.snapTo(packet.position().x, packet.position().y, packet.position().z, packet.yRot(), packet.xRot());
        player.level().getChunkSource().move(player);
        handlePlayerKnownMovement(movement);
        player.checkMovementStatistics(movement.x, movement.y, movement.z);
        vehicleLastGoodX = vehicle.getX();
        vehicleLastGoodY = vehicle.getY();
        vehicleLastGoodZ = vehicle.getZ();
        clientVehicleIsFloating = movement.y >= 0.0 && !vehicle.onGround();
    }

    /** The player's last movement, as the server knows it; the stand-in keeps nothing that reads it. */
    private void handlePlayerKnownMovement(Vec3 movement) {
    }
}
