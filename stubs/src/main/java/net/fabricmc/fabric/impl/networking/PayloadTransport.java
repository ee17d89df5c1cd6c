// Stand-in transport between the server and the clients in one process: a payload is encoded with
// the stream codec registered for its direction into a byte buffer and decoded again on the other
// side. Clientbound payloads go to the handler the client side plugged in; serverbound payloads
// go to the server receiver registered for their type, with a context for the sending player.
package net.fabricmc.fabric.impl.networking;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PayloadTransport {
    private static final Map<Identifier, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new HashMap<>();
    private static volatile ClientboundHandler clientHandler;

    private PayloadTransport() {
    }

    public static synchronized boolean registerServerReceiver(CustomPacketPayload.Type<?> type, ServerPlayNetworking.PlayPayloadHandler<?> handler) {
        return SERVER_RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /**
     * The client side plugs in here; it receives every decoded clientbound payload with the UUID of
     * the player it was sent to.
     */
    public static void setClientboundHandler(ClientboundHandler handler) {
        clientHandler = handler;
    }

    public static void deliverToClient(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = roundTrip(PayloadTypeRegistry.clientboundPlay(), payload);
        ClientboundHandler handler = clientHandler;
        if (handler != null) {
            handler.receive(player.getUUID(), received);
        }
    }

    /**
     * Runs the receiver registered for the payload's type; a payload without a receiver is dropped
     * after decoding, as an unhandled packet would be.
     */
    @SuppressWarnings("unchecked")
    public static void deliverToServer(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = roundTrip(PayloadTypeRegistry.serverboundPlay(), payload);
        ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload> receiver =
                (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) serverReceiver(received.type());
        if (receiver == null) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        receiver.receive(received, new ServerPlayNetworking.Context() {
            @Override
            public ServerPlayer player() {
                return player;
            }

            @Override
            public MinecraftServer server() {
                return server;
            }
        });
    }

    private static synchronized ServerPlayNetworking.PlayPayloadHandler<?> serverReceiver(CustomPacketPayload.Type<?> type) {
        return SERVER_RECEIVERS.get(type.id());
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload roundTrip(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) (StreamCodec<?, ?>) registry.codecFor(payload.type());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }

    @FunctionalInterface
    public interface ClientboundHandler {
        void receive(UUID player, CustomPacketPayload payload);
    }
}
