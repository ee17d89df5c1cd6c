// Stand-in for the host's ClientboundOpenScreenPacket: tells the client which menu the server opened
// for its player (container id, menu type and title), so the client builds its copy and screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

public record ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title) implements Packet<ClientGamePacketListener> {
}
