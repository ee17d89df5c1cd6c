/*
 * Carries a client-to-server crest edit as a raw byte array of pixels, written with a length
 * prefix.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseUpdateCrestC2SPacket(byte[] crestPixels) implements CustomPacketPayload {
	public static final Type<HouseUpdateCrestC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_update_crest"));
	public static final StreamCodec<RegistryFriendlyByteBuf, HouseUpdateCrestC2SPacket> CODEC = StreamCodec.ofMember(HouseUpdateCrestC2SPacket::encode, HouseUpdateCrestC2SPacket::decode);

	public HouseUpdateCrestC2SPacket {
		// Clones the array so later changes by the caller do not alter the payload.
		crestPixels = crestPixels.clone();
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static HouseUpdateCrestC2SPacket decode(RegistryFriendlyByteBuf buf) {
		// Rejects arrays longer than 256 bytes while decoding; encode sets no limit of its own.
		return new HouseUpdateCrestC2SPacket(buf.readByteArray(256));
	}

	private static void encode(HouseUpdateCrestC2SPacket value, RegistryFriendlyByteBuf buf) {
		buf.writeByteArray(value.crestPixels);
	}
}
