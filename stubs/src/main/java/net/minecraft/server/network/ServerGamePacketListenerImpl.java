// Stand-in for the host's server-side play connection of one player: holds the player it serves
// and shows it the vanilla packets sent to it; the others (an opened menu) go on to the player's client.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    /** The client's side of this connection, when the player has the client; it takes the packets the client acts on. */
    public Consumer<Packet<?>> client;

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
}
