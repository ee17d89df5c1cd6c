// Stand-in for the host's SpawnPlacements: keeps, per entity type, where it may spawn (placement
// type and heightmap) and the predicate its spawns must pass. A type with no entry is refused by
// nothing here.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SpawnPlacements {
    private static final Map<EntityType<?>, Data<?>> DATA = new HashMap<>();

    private SpawnPlacements() {
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random);
    }

    private record Data<T extends Entity>(SpawnPlacementType placementType, Heightmap.Types heightmap, SpawnPredicate<T> predicate) {
    }

    public static <T extends Mob> void register(EntityType<T> type, SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPredicate<T> predicate) {
        if (DATA.putIfAbsent(type, new Data<>(placementType, heightmap, predicate)) != null) {
            throw new IllegalStateException("Spawn placement already registered for " + type);
        }
    }

    public static Heightmap.Types getHeightmapType(EntityType<?> type) {
        Data<?> data = DATA.get(type);
        return data == null ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : data.heightmap();
    }

    public static boolean isSpawnPositionOk(EntityType<?> type, Level level, BlockPos pos) {
        Data<?> data = DATA.get(type);
        return data == null || data.placementType().isSpawnPositionOk(level, pos);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random) {
        Data<T> data = (Data<T>) DATA.get(type);
        return data == null || data.predicate().test(type, level, reason, pos, random);
    }
}
