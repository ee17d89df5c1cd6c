// Stand-in for Fabric's BiomeModifications: keeps the spawn entries mods add, each with its biome
// selector, and answers which entries of a category a biome takes.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class BiomeModifications {
    private static final List<SpawnEntry> SPAWNS = new ArrayList<>();

    private BiomeModifications() {
    }

    public record SpawnEntry(Predicate<BiomeSelectionContext> selector, MobCategory category, EntityType<?> type, int weight,
            int minGroupSize, int maxGroupSize) {
    }

    public static void addSpawn(Predicate<BiomeSelectionContext> selector, MobCategory category, EntityType<?> type, int weight,
            int minGroupSize, int maxGroupSize) {
        SPAWNS.add(new SpawnEntry(selector, category, type, weight, minGroupSize, maxGroupSize));
    }

    /** The added entries of the category whose selector accepts the biome. */
    public static List<SpawnEntry> spawnsIn(MobCategory category, BiomeSelectionContext context) {
        return SPAWNS.stream().filter(entry -> entry.category() == category && entry.selector().test(context)).toList();
    }
}
