/*
 * Carries a block position plus a management-view flag as a custom payload, encoded as the
 * position followed by one boolean.
 */
package com.brivibex.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MarketStallOpenC2SPacket(BlockPos pos, boolean managementView) implements CustomPacketPayload {
	public static final Type<MarketStallOpenC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "market_stall_open"));
	public static final StreamCodec<RegistryFriendlyByteBuf, MarketStallOpenC2SPacket> CODEC = StreamCodec.ofMember(
			MarketStallOpenC2SPacket::write,
			MarketStallOpenC2SPacket::read
	);

	/**
	 * Short form for the plain view: the flag is fixed to false, so callers using this constructor
	 * never request the management view.
	 */
	public MarketStallOpenC2SPacket(BlockPos pos) {
		this(pos, false);
	}

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeBlockPos(pos);
		buf.writeBoolean(managementView);
	}

	/**
	 * Reads the position before the boolean, mirroring the order in write.
	 */
	private static MarketStallOpenC2SPacket read(RegistryFriendlyByteBuf buf) {
		return new MarketStallOpenC2SPacket(buf.readBlockPos(), buf.readBoolean());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
