/*
 * Network payload that answers an invitation with a house id string and an accept flag, under the
 * id brivibex:house_invite_response. The codec uses private write and read helpers that must keep
 * the same field order and string limit.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseInviteResponseC2SPacket(String houseId, boolean accept) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HouseInviteResponseC2SPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_invite_response"));
    /**
     * Method references keep the encoding in write and the decoding in read, so each side is
     * defined in one place.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HouseInviteResponseC2SPacket> CODEC = StreamCodec.ofMember(
            (value, buf) -> value.write(buf),
            HouseInviteResponseC2SPacket::read
    );

    private void write(RegistryFriendlyByteBuf buf) {
        // The id goes first and is capped at 64 characters; read expects exactly this order, so
        // swapping the fields would misread every packet.
        buf.writeUtf(houseId, 64);
        buf.writeBoolean(accept);
    }

    private static HouseInviteResponseC2SPacket read(RegistryFriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so readUtf runs before readBoolean, matching the
        // order in write.
        return new HouseInviteResponseC2SPacket(buf.readUtf(64), buf.readBoolean());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
