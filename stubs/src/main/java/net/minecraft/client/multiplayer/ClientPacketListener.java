// Stand-in for the client's connection to the integrated server: serverbound payloads go through
// the shared payload transport for the connected server player; clientbound payloads for that
// player reach the client receivers; a vehicle move goes to the server player's connection; menu clicks and closes are applied to the server player's
// open menu, as their packets would be; a menu the server opens gets its screen.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadTransport;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public void send(CustomPacketPayload payload) {
        PayloadTransport.deliverToServer(serverPlayer, payload);
    }

    /** A vanilla packet to the server: the vehicle move reaches the server player's connection. */
    public void send(Packet<?> packet) {
        if (packet instanceof ServerboundMoveVehiclePacket move) {
            serverPlayer.connection.handleMoveVehicle(move);
        }
    }

    /** Takes a decoded clientbound payload; payloads for other players, or with no receiver, are dropped. */
    @SuppressWarnings("unchecked")
    public void receive(UUID player, CustomPacketPayload payload) {
        if (!player.equals(serverPlayer.getUUID())) {
            return;
        }
        ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload> receiver =
                (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) ClientPlayNetworking.receiver(payload.type());
        if (receiver != null) {
            receiver.receive(payload, () -> minecraft);
        }
    }

    /** A vanilla packet from the server: the menu it opened gets its screen (the integrated client shows the server's menu). */
    public void handle(Packet<?> packet) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (packet instanceof ClientboundOpenScreenPacket open && menu != null && menu.containerId == open.containerId()) {
            MenuScreens.open(menu, open.title(), minecraft);
        }
    }

    void clickMenuButton(int containerId, int buttonId) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu != null && menu.containerId == containerId) {
            menu.clickMenuButton(serverPlayer, buttonId);
        }
    }

    void clickSlot(int containerId, int slotIndex, int button, boolean quickMove) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu != null && menu.containerId == containerId) {
            menu.clicked(slotIndex, button, quickMove ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, serverPlayer);
        }
    }

    /** The client closed its menu screen: the server player closes the same menu. */
    public void closeContainer(int containerId) {
        if (serverPlayer.containerMenu != null && serverPlayer.containerMenu.containerId == containerId) {
            serverPlayer.closeContainer();
        }
    }
}
