// Stand-in for the host's MultiNoiseBiomeSourceParameterLists: the keys of the biome presets, and the
// biomes the overworld preset places.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Unlike the game's class, this stub has no bootstrap that registers the overworld and nether
 * parameter lists; it only holds their keys.
 */
public final class MultiNoiseBiomeSourceParameterLists {
    private static final ResourceKey<Registry<MultiNoiseBiomeSourceParameterLists>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/multi_noise_biome_source_parameter_list"));
    public static final ResourceKey<MultiNoiseBiomeSourceParameterLists> OVERWORLD =
            ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<MultiNoiseBiomeSourceParameterLists> NETHER =
            ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace("nether"));
    /** The overworld's biomes, which the overworld preset places. */
    public static final List<ResourceKey<Biome>> OVERWORLD_BIOMES = Stream.of("plains", "sunflower_plains", "snowy_plains",
            "ice_spikes", "desert", "swamp", "mangrove_swamp", "forest", "flower_forest", "birch_forest", "dark_forest",
            "pale_garden", "old_growth_birch_forest", "old_growth_pine_taiga", "old_growth_spruce_taiga", "taiga", "snowy_taiga",
            "savanna", "savanna_plateau", "windswept_hills", "windswept_gravelly_hills", "windswept_forest", "windswept_savanna",
            "jungle", "sparse_jungle", "bamboo_jungle", "badlands", "eroded_badlands", "wooded_badlands", "meadow", "cherry_grove",
            "grove", "snowy_slopes", "frozen_peaks", "jagged_peaks", "stony_peaks", "river", "frozen_river", "beach", "snowy_beach",
            "stony_shore", "warm_ocean", "lukewarm_ocean", "deep_lukewarm_ocean", "ocean", "deep_ocean", "cold_ocean",
            "deep_cold_ocean", "frozen_ocean", "deep_frozen_ocean", "mushroom_fields", "dripstone_caves", "lush_caves", "deep_dark")
            .map(path -> ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(path))).toList();

    private MultiNoiseBiomeSourceParameterLists() {
    }
}
