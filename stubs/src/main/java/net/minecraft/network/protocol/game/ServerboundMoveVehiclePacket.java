// Stand-in for the host's ServerboundMoveVehiclePacket: the vehicle position and rotation a
// client reports.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.Vec3;

public record ServerboundMoveVehiclePacket(Vec3 position, float yRot, float xRot) implements Packet<ServerGamePacketListenerImpl> {
}
