/*
 * Defines an empty client-to-server request to teleport home: the payload carries no data, so the
 * registered type identifier alone tells the receiver what is asked.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseTeleportHomeC2SPacket() implements CustomPacketPayload {
	public static final Type<HouseTeleportHomeC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_teleport_home"));
	public static final StreamCodec<RegistryFriendlyByteBuf, HouseTeleportHomeC2SPacket> CODEC = StreamCodec.ofMember(HouseTeleportHomeC2SPacket::encode, HouseTeleportHomeC2SPacket::decode);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static HouseTeleportHomeC2SPacket decode(RegistryFriendlyByteBuf buf) {
		return new HouseTeleportHomeC2SPacket();
	}

	/**
	 * Writes nothing; decode likewise reads nothing and returns a new instance.
	 */
	private static void encode(HouseTeleportHomeC2SPacket value, RegistryFriendlyByteBuf buf) {
	}
}
