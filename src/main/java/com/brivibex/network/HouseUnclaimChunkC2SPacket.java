/*
 * Carries a client-to-server request to unclaim the chunk at the given chunk coordinates, encoded
 * as two VarInts.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseUnclaimChunkC2SPacket(int chunkX, int chunkZ) implements CustomPacketPayload {
	public static final Type<HouseUnclaimChunkC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_unclaim_chunk"));
	public static final StreamCodec<RegistryFriendlyByteBuf, HouseUnclaimChunkC2SPacket> CODEC = StreamCodec.ofMember(HouseUnclaimChunkC2SPacket::encode, HouseUnclaimChunkC2SPacket::decode);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static HouseUnclaimChunkC2SPacket decode(RegistryFriendlyByteBuf buf) {
		// Java evaluates arguments left to right, so the first VarInt becomes chunkX and the
		// second chunkZ, matching encode.
		return new HouseUnclaimChunkC2SPacket(buf.readVarInt(), buf.readVarInt());
	}

	private static void encode(HouseUnclaimChunkC2SPacket value, RegistryFriendlyByteBuf buf) {
		// Negative coordinates are valid ints, but VarInt stores each of them in five bytes.
		buf.writeVarInt(value.chunkX);
		buf.writeVarInt(value.chunkZ);
	}
}
