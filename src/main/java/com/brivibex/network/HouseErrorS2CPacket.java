/*
 * Network payload that carries one LocalizedMessage under the id brivibex:house_error. The codec
 * sends it through the record's private write and read helpers, which pass the same pair of limits
 * to LocalizedMessage on both sides.
 */
package com.brivibex.network;

import com.brivibex.text.LocalizedMessage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseErrorS2CPacket(LocalizedMessage message) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HouseErrorS2CPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_error"));
    /**
     * Delegates to the private helpers so that the limits are written in one place for each
     * direction.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HouseErrorS2CPacket> CODEC = StreamCodec.ofMember(
            (value, buf) -> value.write(buf),
            HouseErrorS2CPacket::read
    );

    private void write(RegistryFriendlyByteBuf buf) {
        // Both 128 arguments must match the ones in read, or a message that encodes here can fail
        // to decode on the other end.
        message.write(buf, 128, 128);
    }

    private static HouseErrorS2CPacket read(RegistryFriendlyByteBuf buf) {
        return new HouseErrorS2CPacket(LocalizedMessage.read(buf, 128, 128));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
