// Stand-in for the host's SpawnPlacementType: the kind of place a spawn needs at a position.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

@FunctionalInterface
public interface SpawnPlacementType {
    boolean isSpawnPositionOk(Level level, BlockPos pos);
}
