/*
 * Carries a block position, a slot index and one of three storage actions as a custom payload,
 * written and read in that field order through CODEC.
 */
package com.brivibex.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MarketStallStorageActionC2SPacket(BlockPos pos, int slot, Action action) implements CustomPacketPayload {
	public static final Type<MarketStallStorageActionC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "market_stall_storage_action"));
	public static final StreamCodec<RegistryFriendlyByteBuf, MarketStallStorageActionC2SPacket> CODEC = StreamCodec.ofMember(
			MarketStallStorageActionC2SPacket::write,
			MarketStallStorageActionC2SPacket::read
	);

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeBlockPos(pos);
		buf.writeVarInt(slot);
		// The action is sent as its ordinal, so both ends need identical Action declarations.
		buf.writeEnum(action);
	}

	private static MarketStallStorageActionC2SPacket read(RegistryFriendlyByteBuf buf) {
		return new MarketStallStorageActionC2SPacket(buf.readBlockPos(), buf.readVarInt(), buf.readEnum(Action.class));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/**
	 * Constant order is the wire encoding: moving or inserting a constant changes how existing
	 * ordinals decode.
	 */
	public enum Action { DEPOSIT_HELD, WITHDRAW, DEPOSIT_PLAYER_SLOT }
}
