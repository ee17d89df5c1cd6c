/*
 * Carries a single kind string as a custom payload, written and read with a 16-character cap.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProgressionResetQuestsC2SPacket(String kind) implements CustomPacketPayload {
	public static final Type<ProgressionResetQuestsC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "progression_reset_quests"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ProgressionResetQuestsC2SPacket> CODEC = StreamCodec.ofMember(
			ProgressionResetQuestsC2SPacket::write,
			ProgressionResetQuestsC2SPacket::read
	);

	private void write(RegistryFriendlyByteBuf buf) {
		// A kind longer than 16 characters fails to encode, and the matching readUtf(16) rejects
		// longer input on decode, so both caps must change together.
		buf.writeUtf(kind, 16);
	}

	private static ProgressionResetQuestsC2SPacket read(RegistryFriendlyByteBuf buf) {
		return new ProgressionResetQuestsC2SPacket(buf.readUtf(16));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
