/*
 * Caps one dungeon layout generation run: retries, backtracks, maximum footprint width and depth,
 * and collision padding. The record is decoded from data, and every field is optional.
 */
package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record DungeonGenerationLimits(int maximumRetries,
                                      int maximumBacktracks,
                                      int maximumWidth,
                                      int maximumDepth,
                                      int collisionPadding) {
    /**
     * These match the codec's fallback values, so a definition that omits every field decodes
     * equal to DEFAULT.
     */
    public static final DungeonGenerationLimits DEFAULT = new DungeonGenerationLimits(64, 10000, 768, 768, 0);

    /**
     * Out-of-range values fail to decode; e.g. a maximum_width of 8 is rejected because the
     * minimum is 16.
     */
    public static final Codec<DungeonGenerationLimits> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(1, 1000).optionalFieldOf("maximum_retries", 64).forGetter(DungeonGenerationLimits::maximumRetries),
            Codec.intRange(1, 1000000).optionalFieldOf("maximum_backtracks", 10000).forGetter(DungeonGenerationLimits::maximumBacktracks),
            Codec.intRange(16, 16384).optionalFieldOf("maximum_width", 768).forGetter(DungeonGenerationLimits::maximumWidth),
            Codec.intRange(16, 16384).optionalFieldOf("maximum_depth", 768).forGetter(DungeonGenerationLimits::maximumDepth),
            Codec.intRange(0, 16).optionalFieldOf("collision_padding", 0).forGetter(DungeonGenerationLimits::collisionPadding)
    ).apply(instance, DungeonGenerationLimits::new));
}
