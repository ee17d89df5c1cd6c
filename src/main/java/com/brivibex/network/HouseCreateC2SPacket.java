/*
 * Network payload carrying a house title as one length-limited string under the id
 * brivibex:house_create.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseCreateC2SPacket(String title) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HouseCreateC2SPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_create"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HouseCreateC2SPacket> CODEC = StreamCodec.ofMember((value, buf) -> {
        // The 64-character cap is used on both sides; writing a longer title throws while
        // encoding, and the reader rejects longer strings, so the two limits must change together.
        buf.writeUtf(value.title, 64);
    }, buf -> new HouseCreateC2SPacket(buf.readUtf(64)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
