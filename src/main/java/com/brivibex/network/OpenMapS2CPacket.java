/*
 * Defines a field-less payload whose codec writes nothing and reads back a new instance, so
 * receiving its type is the whole signal.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenMapS2CPacket() implements CustomPacketPayload {
	public static final Type<OpenMapS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "open_map"));
	/**
	 * Both lambdas must stay in step: reading anything here would consume bytes the writer never
	 * produced.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, OpenMapS2CPacket> CODEC = StreamCodec.ofMember(
			(value, buf) -> {
			},
			buf -> new OpenMapS2CPacket()
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
