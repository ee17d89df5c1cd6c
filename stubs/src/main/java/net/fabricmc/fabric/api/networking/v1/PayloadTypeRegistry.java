// Stand-in for the host's payload type registry: one registry per direction maps each payload
// type to the stream codec that encodes it on the wire. A type can be registered once.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>("serverbound play");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>("clientbound play");

    private final String name;
    private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    public synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.containsKey(type.id())) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered for " + name);
        }
        codecs.put(type.id(), codec);
    }

    /**
     * The codec registered for the payload's type; throws when nothing registered it, so such a
     * payload cannot be sent.
     */
    public synchronized StreamCodec<? super B, ? extends CustomPacketPayload> codecFor(CustomPacketPayload.Type<?> type) {
        StreamCodec<? super B, ? extends CustomPacketPayload> codec = codecs.get(type.id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is not registered for " + name);
        }
        return codec;
    }
}
