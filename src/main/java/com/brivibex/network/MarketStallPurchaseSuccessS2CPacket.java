/*
 * Defines a payload with no fields: its codec writes no bytes and read returns a fresh instance,
 * so receiving the type identifier alone is the whole message.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MarketStallPurchaseSuccessS2CPacket() implements CustomPacketPayload {
	public static final Type<MarketStallPurchaseSuccessS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "market_stall_purchase_success"));
	/**
	 * Any component added to the record must also be written and read in these lambdas, or it is
	 * lost in transit.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, MarketStallPurchaseSuccessS2CPacket> CODEC = StreamCodec.ofMember(
			(value, buf) -> { },
			buf -> new MarketStallPurchaseSuccessS2CPacket()
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
