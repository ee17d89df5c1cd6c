/*
 * Defines an empty network payload identified as brivibex:house_buy_claim_slot. Receiving it is
 * the whole message, since no fields are encoded.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseBuyClaimSlotC2SPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HouseBuyClaimSlotC2SPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_buy_claim_slot"));
    /**
     * Carries no data: the encoder writes nothing and the decoder builds a new empty record, so
     * the type id alone identifies the request.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HouseBuyClaimSlotC2SPacket> CODEC = StreamCodec.ofMember((value, buf) -> {}, buf -> new HouseBuyClaimSlotC2SPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
