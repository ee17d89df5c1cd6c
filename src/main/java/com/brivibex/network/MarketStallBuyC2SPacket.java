/*
 * Carries a block position, a slot index and a quantity as one custom payload, encoded and decoded
 * by the record's own write and read pair through CODEC.
 */
package com.brivibex.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MarketStallBuyC2SPacket(BlockPos pos, int slot, int quantity) implements CustomPacketPayload {
	public static final Type<MarketStallBuyC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "market_stall_buy"));
	public static final StreamCodec<RegistryFriendlyByteBuf, MarketStallBuyC2SPacket> CODEC = StreamCodec.ofMember(MarketStallBuyC2SPacket::write, MarketStallBuyC2SPacket::read);

	/**
	 * Writes the position first, then slot and quantity as VarInts; read must take them back in
	 * this same order or every later field shifts.
	 */
	private void write(RegistryFriendlyByteBuf buf) { buf.writeBlockPos(pos); buf.writeVarInt(slot); buf.writeVarInt(quantity); }
	private static MarketStallBuyC2SPacket read(RegistryFriendlyByteBuf buf) { return new MarketStallBuyC2SPacket(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt()); }
	@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
