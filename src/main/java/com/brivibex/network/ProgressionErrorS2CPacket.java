/*
 * Wraps one LocalizedMessage as a custom payload, handing encoding and decoding entirely to that
 * type's own write and read.
 */
package com.brivibex.network;

import com.brivibex.text.LocalizedMessage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProgressionErrorS2CPacket(LocalizedMessage message) implements CustomPacketPayload {
	public static final Type<ProgressionErrorS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "progression_error"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ProgressionErrorS2CPacket> CODEC = StreamCodec.ofMember(
			ProgressionErrorS2CPacket::write,
			ProgressionErrorS2CPacket::read
	);

	private void write(RegistryFriendlyByteBuf buf) {
		// The same two 128 arguments go to LocalizedMessage.read below; keeping them identical
		// keeps both directions in step.
		message.write(buf, 128, 128);
	}

	private static ProgressionErrorS2CPacket read(RegistryFriendlyByteBuf buf) {
		return new ProgressionErrorS2CPacket(LocalizedMessage.read(buf, 128, 128));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
