// Stand-in for the host's MultiNoiseBiomeSourceParameterLists: the keys of the biome presets.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class MultiNoiseBiomeSourceParameterLists {
    private static final ResourceKey<Registry<MultiNoiseBiomeSourceParameterLists>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/multi_noise_biome_source_parameter_list"));
    public static final ResourceKey<MultiNoiseBiomeSourceParameterLists> OVERWORLD =
            ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<MultiNoiseBiomeSourceParameterLists> NETHER =
            ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace("nether"));

    private MultiNoiseBiomeSourceParameterLists() {
    }
}
