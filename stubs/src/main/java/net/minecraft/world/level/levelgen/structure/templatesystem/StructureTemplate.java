// Stand-in for the host's StructureTemplate: a box of block states relative to its corner that
// can be copied into a level, turned by the settings' rotation about the given pivot.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final Vec3i size;
    private final Map<BlockPos, BlockState> blocks;

    public StructureTemplate(Vec3i size, Map<BlockPos, BlockState> blocks) {
        this.size = size;
        this.blocks = new LinkedHashMap<>(blocks);
    }

    public Vec3i getSize() {
        return size;
    }

    /**
     * Sets every block of the template at origin + its offset, the offset turned clockwise about
     * the pivot by the settings' rotation. Returns false for an empty template, as nothing was
     * placed.
     */
    public boolean placeInWorld(
            ServerLevel level,
            BlockPos origin,
            BlockPos pivot,
            StructurePlaceSettings settings,
            RandomSource random,
            int flags
    ) {
        if (blocks.isEmpty() || size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) {
            return false;
        }
        int turns = quarterTurns(settings.getRotation());
        int pivotX = pivot.getX() - origin.getX();
        int pivotZ = pivot.getZ() - origin.getZ();
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            int x = entry.getKey().getX() - pivotX;
            int z = entry.getKey().getZ() - pivotZ;
            for (int turn = 0; turn < turns; turn++) {
                int turned = -z;
                z = x;
                x = turned;
            }
            level.setBlock(
                    new BlockPos(origin.getX() + pivotX + x, origin.getY() + entry.getKey().getY(), origin.getZ() + pivotZ + z),
                    entry.getValue(),
                    flags
            );
        }
        return true;
    }

    private static int quarterTurns(Rotation rotation) {
        return switch (rotation) {
            case CLOCKWISE_90 -> 1;
            case CLOCKWISE_180 -> 2;
            case COUNTERCLOCKWISE_90 -> 3;
            default -> 0;
        };
    }
}
