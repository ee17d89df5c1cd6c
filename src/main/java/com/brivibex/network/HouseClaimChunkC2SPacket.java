/*
 * Network payload that carries one chunk position, as X and Z, under the id
 * brivibex:house_claim_chunk.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseClaimChunkC2SPacket(int chunkX, int chunkZ) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HouseClaimChunkC2SPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_claim_chunk"));
    /**
     * Writes X then Z as VarInts, and the decoder reads them in the same order because Java
     * evaluates constructor arguments left to right. Small values are compact, but negatives
     * always take five bytes: chunkX = -1 uses 5, chunkX = 3 uses 1.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HouseClaimChunkC2SPacket> CODEC = StreamCodec.ofMember((value, buf) -> {
        buf.writeVarInt(value.chunkX);
        buf.writeVarInt(value.chunkZ);
    }, buf -> new HouseClaimChunkC2SPacket(buf.readVarInt(), buf.readVarInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
