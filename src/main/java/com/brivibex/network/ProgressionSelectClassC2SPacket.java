/*
 * Carries one class id string as a custom payload, encoded with a 32-character limit on both write
 * and read.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProgressionSelectClassC2SPacket(String classId) implements CustomPacketPayload {
	public static final Type<ProgressionSelectClassC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "progression_select_class"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ProgressionSelectClassC2SPacket> CODEC = StreamCodec.ofMember(
			ProgressionSelectClassC2SPacket::write,
			ProgressionSelectClassC2SPacket::read
	);

	private void write(RegistryFriendlyByteBuf buf) {
		// An id over 32 characters fails to encode; read enforces the same cap, so raising it on
		// the write side only leaves longer ids undecodable.
		buf.writeUtf(classId, 32);
	}

	private static ProgressionSelectClassC2SPacket read(RegistryFriendlyByteBuf buf) {
		return new ProgressionSelectClassC2SPacket(buf.readUtf(32));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
