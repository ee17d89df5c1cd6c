// Stand-in for the host's SpawnPlacementTypes: the spawn placement kinds the mod names.
package net.minecraft.world.entity;

public final class SpawnPlacementTypes {
    /** Stands in free space on a non-air block. */
    public static final SpawnPlacementType ON_GROUND = (level, pos) -> level.getBlockState(pos).isAir()
            && !level.getBlockState(pos.below()).isAir();

    private SpawnPlacementTypes() {
    }
}
