/*
 * Empty network payload identified as brivibex:house_open_request; receiving it is the whole
 * request.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseOpenRequestC2SPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HouseOpenRequestC2SPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_open_request"));
    /**
     * Writes no bytes and decodes to a fresh empty record, so only the type id travels with it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HouseOpenRequestC2SPacket> CODEC = StreamCodec.ofMember((value, buf) -> {}, buf -> new HouseOpenRequestC2SPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
