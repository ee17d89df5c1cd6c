/*
 * Carries one job id string as a custom payload, with a 32-character cap applied identically in
 * write and read.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProgressionSelectJobC2SPacket(String jobId) implements CustomPacketPayload {
	public static final Type<ProgressionSelectJobC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "progression_select_job"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ProgressionSelectJobC2SPacket> CODEC = StreamCodec.ofMember(
			ProgressionSelectJobC2SPacket::write,
			ProgressionSelectJobC2SPacket::read
	);

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeUtf(jobId, 32);
	}

	/**
	 * Decoding rejects any string longer than 32 characters, matching the limit used when
	 * encoding.
	 */
	private static ProgressionSelectJobC2SPacket read(RegistryFriendlyByteBuf buf) {
		return new ProgressionSelectJobC2SPacket(buf.readUtf(32));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
