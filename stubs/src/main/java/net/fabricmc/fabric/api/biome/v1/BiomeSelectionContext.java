// Stand-in for Fabric's BiomeSelectionContext: the biome a selector is asked about and the
// dimension of the level it lies in.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public record BiomeSelectionContext(ResourceKey<Level> dimension, Holder<Biome> biome) {
}
