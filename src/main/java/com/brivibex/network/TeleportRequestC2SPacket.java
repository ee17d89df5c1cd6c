/*
 * Client-to-server request naming a waypoint, carried as a single string.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TeleportRequestC2SPacket(String waypointName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TeleportRequestC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("brivibex", "teleport_request"));

    /**
     * composite with one field encodes just the name through STRING_UTF8, using that codec's
     * default length limit instead of an explicit cap, and decodes by handing it to the record
     * constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TeleportRequestC2SPacket> CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, TeleportRequestC2SPacket::waypointName, TeleportRequestC2SPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
