/*
 * Empty network payload identified as brivibex:house_delete; its type id is the whole message.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseDeleteC2SPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HouseDeleteC2SPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_delete"));
    /**
     * Nothing is written, and decoding returns a fresh empty record without reading any bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HouseDeleteC2SPacket> CODEC = StreamCodec.ofMember((value, buf) -> {}, buf -> new HouseDeleteC2SPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
