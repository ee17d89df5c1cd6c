/*
 * Pairs an entity id and a sequence number with one rider Action, sent as a custom payload under
 * TYPE and serialized by CODEC through write and read.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DragonRiderActionC2SPacket(int entityId, Action action, int sequence) implements CustomPacketPayload {
	public static final Type<DragonRiderActionC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "dragon_rider_action"));
	public static final StreamCodec<RegistryFriendlyByteBuf, DragonRiderActionC2SPacket> CODEC = StreamCodec.ofMember(DragonRiderActionC2SPacket::write, DragonRiderActionC2SPacket::read);

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(entityId);
		// writeEnum stores the constant's ordinal as a varint, so JUMP travels as 0 and
		// PRIMARY_ATTACK as 1.
		buf.writeEnum(action);
		buf.writeVarInt(sequence);
	}

	private static DragonRiderActionC2SPacket read(RegistryFriendlyByteBuf buf) {
		return new DragonRiderActionC2SPacket(buf.readVarInt(), buf.readEnum(Action.class), buf.readVarInt());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/**
	 * Values travel by ordinal, so reordering these constants changes what both sides mean. New
	 * constants belong at the end so earlier ordinals keep their meaning.
	 */
	public enum Action {
		JUMP,
		PRIMARY_ATTACK
	}
}
