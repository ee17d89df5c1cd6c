/*
 * Loads the colour palette and world map up front, then answers which biome the map assigns to a
 * block column, giving plains when no map is available.
 */
package com.brivibex.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/**
 * Initializes and exposes map-based biome lookup usage.
 */
public final class MapBiomeService {
    private MapBiomeService() {
    }

    public static void register() {
        BiomeColorMapping.getOrLoadMapping();
        WorldMapLoader.getOrLoad();
    }

    public static ResourceKey<Biome> expectedBiomeAtBlock(int blockX, int blockZ) {
        WorldMapData map = WorldMapLoader.getOrLoad();
        if (map == null) {
            return Biomes.PLAINS;
        }

        return ResourceKey.create(Registries.BIOME, map.biomeIdAtBlock(blockX, blockZ));
    }
}
