/*
 * Client-to-server payload with no fields; the arrival of this packet type is the whole message.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaypointStatueSyncRequestC2SPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WaypointStatueSyncRequestC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("brivibex", "waypoint_statue_sync_request"));

    /**
     * Both lambdas ignore the buffer: encoding writes nothing and decoding just constructs a fresh
     * instance, so the payload occupies zero bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WaypointStatueSyncRequestC2SPacket> CODEC =
            StreamCodec.ofMember((value, buf) -> {}, buf -> new WaypointStatueSyncRequestC2SPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
