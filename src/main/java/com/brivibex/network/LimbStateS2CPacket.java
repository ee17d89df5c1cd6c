/*
 * Sends the server-to-client limb state of one entity: its network entity id and an int bitmask,
 * both as VarInts in that order.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record LimbStateS2CPacket(int entityId, int missingMask) implements CustomPacketPayload {
	public static final Type<LimbStateS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "limb_state"));
	public static final StreamCodec<RegistryFriendlyByteBuf, LimbStateS2CPacket> CODEC = StreamCodec.ofMember(LimbStateS2CPacket::write, LimbStateS2CPacket::read);

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(entityId);
		buf.writeVarInt(missingMask);
	}

	private static LimbStateS2CPacket read(RegistryFriendlyByteBuf buf) {
		// Arguments are read left to right, matching write: entityId first, then missingMask.
		return new LimbStateS2CPacket(buf.readVarInt(), buf.readVarInt());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
