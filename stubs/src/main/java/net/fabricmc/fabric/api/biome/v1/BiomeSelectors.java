// Stand-in for Fabric's BiomeSelectors: predicates choosing the biomes a modification applies to.
package net.fabricmc.fabric.api.biome.v1;

import java.util.function.Predicate;

import net.minecraft.world.level.Level;

public final class BiomeSelectors {
    private BiomeSelectors() {
    }

    /** Biomes of the overworld: the stand-in's biomes belong to the level they are read in. */
    public static Predicate<BiomeSelectionContext> foundInOverworld() {
        return context -> context.dimension().equals(Level.OVERWORLD);
    }
}
