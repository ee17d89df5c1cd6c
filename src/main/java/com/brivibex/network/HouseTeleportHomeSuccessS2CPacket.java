/*
 * Defines an empty server-to-client notice that a teleport home succeeded; with no fields,
 * receiving the type identifier is the whole message.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseTeleportHomeSuccessS2CPacket() implements CustomPacketPayload {
	public static final Type<HouseTeleportHomeSuccessS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_teleport_home_success"));
	public static final StreamCodec<RegistryFriendlyByteBuf, HouseTeleportHomeSuccessS2CPacket> CODEC = StreamCodec.ofMember(HouseTeleportHomeSuccessS2CPacket::encode, HouseTeleportHomeSuccessS2CPacket::decode);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static HouseTeleportHomeSuccessS2CPacket decode(RegistryFriendlyByteBuf buf) {
		return new HouseTeleportHomeSuccessS2CPacket();
	}

	/**
	 * No bytes are written and decode consumes none, so both sides stay in step with a zero-length
	 * body.
	 */
	private static void encode(HouseTeleportHomeSuccessS2CPacket value, RegistryFriendlyByteBuf buf) {
	}
}
