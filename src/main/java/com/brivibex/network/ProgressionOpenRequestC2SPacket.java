/*
 * Defines a payload without fields: its codec writes no bytes and read creates a fresh instance,
 * so the type identifier alone conveys the request.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProgressionOpenRequestC2SPacket() implements CustomPacketPayload {
	public static final Type<ProgressionOpenRequestC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "progression_open_request"));
	/**
	 * An empty write is matched by a read that consumes nothing from the buffer.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ProgressionOpenRequestC2SPacket> CODEC = StreamCodec.ofMember(
			(value, buf) -> {},
			buf -> new ProgressionOpenRequestC2SPacket()
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
