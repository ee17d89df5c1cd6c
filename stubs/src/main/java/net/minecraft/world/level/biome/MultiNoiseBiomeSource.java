// Stand-in for the host's MultiNoiseBiomeSource: the biome source of a preset, with the biomes it
// can give. Terrain generation is not run; the noise it is built with picks the biome of a quart position.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class MultiNoiseBiomeSource {
    private final ResourceKey<MultiNoiseBiomeSourceParameterLists> preset;
    private final List<Holder<Biome>> biomes;
    private final Function<int[], Holder<Biome>> noise;

    /** noise answers a quart position {x, y, z} with a biome. */
    public MultiNoiseBiomeSource(ResourceKey<MultiNoiseBiomeSourceParameterLists> preset, List<Holder<Biome>> biomes,
                                 Function<int[], Holder<Biome>> noise) {
        this.preset = preset;
        this.biomes = List.copyOf(biomes);
        this.noise = noise;
    }

    public boolean stable(ResourceKey<MultiNoiseBiomeSourceParameterLists> preset) {
        return this.preset != null && this.preset.equals(preset);
    }

    public Set<Holder<Biome>> possibleBiomes() {
        return Set.copyOf(biomes);
    }

    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return noise.apply(new int[] {x, y, z});
    }
}
