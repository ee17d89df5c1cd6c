/*
 * Identifies a claimed chunk by its chunk X and Z and saves it through a codec with fields named
 * chunk_x and chunk_z.
 */
package com.brivibex.house;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.ChunkPos;

public record ClaimedChunk(int chunkX, int chunkZ) {
    public static final Codec<ClaimedChunk> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("chunk_x").forGetter(ClaimedChunk::chunkX),
            Codec.INT.fieldOf("chunk_z").forGetter(ClaimedChunk::chunkZ)).apply(instance, ClaimedChunk::new));

    /**
     * Keeps only the two chunk coordinates, so record equality matches claims whenever their
     * coordinates match.
     */
    public static ClaimedChunk from(ChunkPos chunkPos) {
        return new ClaimedChunk(chunkPos.x(), chunkPos.z());
    }
}
