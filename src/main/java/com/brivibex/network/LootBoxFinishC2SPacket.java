/*
 * Carries a client-to-server message naming a loot box roll by its UUID, written as two longs.
 */
package com.brivibex.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record LootBoxFinishC2SPacket(UUID rollId) implements CustomPacketPayload {
	public static final Type<LootBoxFinishC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "loot_box_finish"));
	public static final StreamCodec<RegistryFriendlyByteBuf, LootBoxFinishC2SPacket> CODEC = StreamCodec.ofMember(LootBoxFinishC2SPacket::write, LootBoxFinishC2SPacket::read);

	private void write(RegistryFriendlyByteBuf buf) {
		// The whole body is this 16-byte UUID.
		buf.writeUUID(rollId);
	}

	private static LootBoxFinishC2SPacket read(RegistryFriendlyByteBuf buf) {
		return new LootBoxFinishC2SPacket(buf.readUUID());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
