/*
 * Carries three strings, kind, owner id and node id, as a custom payload, each written with its
 * own length cap and read back in the same order.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProgressionAllocateSkillC2SPacket(String kind, String ownerId, String nodeId) implements CustomPacketPayload {
	public static final Type<ProgressionAllocateSkillC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "progression_allocate_skill"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ProgressionAllocateSkillC2SPacket> CODEC = StreamCodec.ofMember(
			ProgressionAllocateSkillC2SPacket::write,
			ProgressionAllocateSkillC2SPacket::read
	);

	private void write(RegistryFriendlyByteBuf buf) {
		// The caps are 16, 32 and 64 characters; a longer string fails to encode, and read applies
		// the same caps, so changing one side alone breaks decoding.
		buf.writeUtf(kind, 16);
		buf.writeUtf(ownerId, 32);
		buf.writeUtf(nodeId, 64);
	}

	private static ProgressionAllocateSkillC2SPacket read(RegistryFriendlyByteBuf buf) {
		return new ProgressionAllocateSkillC2SPacket(buf.readUtf(16), buf.readUtf(32), buf.readUtf(64));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
