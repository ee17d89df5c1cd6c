/*
 * Network payload carrying a player name as one length-limited string under the id
 * brivibex:house_invite.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseInviteC2SPacket(String playerName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HouseInviteC2SPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_invite"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HouseInviteC2SPacket> CODEC = StreamCodec.ofMember((value, buf) -> {
        // Encoder and decoder share the 64-character cap; a longer name throws on encode, and a
        // null name cannot be written.
        buf.writeUtf(value.playerName, 64);
    }, buf -> new HouseInviteC2SPacket(buf.readUtf(64)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
