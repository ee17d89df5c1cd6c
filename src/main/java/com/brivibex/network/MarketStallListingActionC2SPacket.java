/*
 * Carries a block position, a slot index and one of six listing actions as a custom payload,
 * encoded and decoded field by field through CODEC.
 */
package com.brivibex.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MarketStallListingActionC2SPacket(BlockPos pos, int slot, Action action) implements CustomPacketPayload {
	public static final Type<MarketStallListingActionC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "market_stall_listing_action"));
	public static final StreamCodec<RegistryFriendlyByteBuf, MarketStallListingActionC2SPacket> CODEC = StreamCodec.ofMember(
			MarketStallListingActionC2SPacket::write,
			MarketStallListingActionC2SPacket::read
	);

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeBlockPos(pos);
		buf.writeVarInt(slot);
		// The enum goes on the wire as its ordinal, so both ends need the same Action constants in
		// the same order.
		buf.writeEnum(action);
	}

	private static MarketStallListingActionC2SPacket read(RegistryFriendlyByteBuf buf) {
		return new MarketStallListingActionC2SPacket(buf.readBlockPos(), buf.readVarInt(), buf.readEnum(Action.class));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/**
	 * Constant order is the wire encoding: reordering or inserting a constant changes what an
	 * existing ordinal decodes to.
	 */
	public enum Action { SET_FROM_HELD, CLEAR, PRICE_DOWN, PRICE_UP, CURRENCY_PREVIOUS, CURRENCY_NEXT }
}
