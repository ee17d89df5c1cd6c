/*
 * Network payload that names a target player by UUID and one member action, under the id
 * brivibex:house_member_action. The UUID is sent first as its two 64-bit halves, and the enum
 * follows as its ordinal.
 */
package com.brivibex.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseMemberActionC2SPacket(UUID targetUuid, Action action) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HouseMemberActionC2SPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_member_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HouseMemberActionC2SPacket> CODEC = StreamCodec.ofMember(
            (value, buf) -> value.write(buf),
            HouseMemberActionC2SPacket::read
    );

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(targetUuid);
        // writeEnum sends the ordinal as a VarInt, so KICK goes out as 2; readEnum turns the
        // number back into a constant by position.
        buf.writeEnum(action);
    }

    private static HouseMemberActionC2SPacket read(RegistryFriendlyByteBuf buf) {
        return new HouseMemberActionC2SPacket(buf.readUUID(), buf.readEnum(Action.class));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The wire format depends on the order of the constants: inserting or reordering one changes
     * what each number means, and an ordinal outside 0 to 6 cannot be decoded.
     */
    public enum Action {
        REINVITE,
        CANCEL_INVITE,
        KICK,
        PROMOTE_CAPTAIN,
        DEMOTE_CAPTAIN,
        PROMOTE,
        LEAVE
    }
}
