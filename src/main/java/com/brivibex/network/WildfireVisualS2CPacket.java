/*
 * Sends an entity id and a tick count for a wildfire visual as a custom payload under TYPE. CODEC
 * writes and reads both values as varints in the same order.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WildfireVisualS2CPacket(int entityId, int ticks) implements CustomPacketPayload {
	public static final Type<WildfireVisualS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "wildfire_visual"));
	public static final StreamCodec<RegistryFriendlyByteBuf, WildfireVisualS2CPacket> CODEC = StreamCodec.ofMember(WildfireVisualS2CPacket::write, WildfireVisualS2CPacket::read);

	/**
	 * Varints use one byte for values from 0 to 127 but five bytes for any negative value, so
	 * short non-negative durations stay compact.
	 */
	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(entityId);
		buf.writeVarInt(ticks);
	}

	private static WildfireVisualS2CPacket read(RegistryFriendlyByteBuf buf) {
		return new WildfireVisualS2CPacket(buf.readVarInt(), buf.readVarInt());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
