/*
 * Carries a client-to-server request to rename the house as one length-prefixed UTF-8 string.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseUpdateTitleC2SPacket(String title) implements CustomPacketPayload {
	public static final Type<HouseUpdateTitleC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_update_title"));
	public static final StreamCodec<RegistryFriendlyByteBuf, HouseUpdateTitleC2SPacket> CODEC = StreamCodec.ofMember(HouseUpdateTitleC2SPacket::encode, HouseUpdateTitleC2SPacket::decode);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static HouseUpdateTitleC2SPacket decode(RegistryFriendlyByteBuf buf) {
		// Decoding fails for titles over 64 characters, the same limit encode applies, so titles
		// must be shortened before sending.
		return new HouseUpdateTitleC2SPacket(buf.readUtf(64));
	}

	private static void encode(HouseUpdateTitleC2SPacket value, RegistryFriendlyByteBuf buf) {
		buf.writeUtf(value.title, 64);
	}
}
