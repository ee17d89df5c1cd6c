/*
 * Declares an empty payload: nothing is written and decoding just returns a new instance, so only
 * the packet's type carries meaning.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProgressionResetClassC2SPacket() implements CustomPacketPayload {
	public static final Type<ProgressionResetClassC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "progression_reset_class"));
	/**
	 * Adding a record component would need matching write and read logic here, since neither
	 * lambda touches the buffer.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ProgressionResetClassC2SPacket> CODEC = StreamCodec.ofMember(
			(value, buf) -> {},
			buf -> new ProgressionResetClassC2SPacket()
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
