// Stand-in for the host's StructureTemplate: a box of blocks relative to its corner, each with its
// state and, for a block entity, its saved data. It can be copied into a level, turned by the
// settings' rotation about the given pivot: positions and states turn, and each block entity
// placed loads its data.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.JsonValueInput;

public class StructureTemplate {
    private final Vec3i size;
    private final List<StructureBlockInfo> blocks;

    public StructureTemplate(Vec3i size, List<StructureBlockInfo> blocks) {
        this.size = size;
        this.blocks = List.copyOf(blocks);
    }

    public Vec3i getSize() {
        return size;
    }

    /**
     * Sets every block of the template, in the template's order, at origin + its offset, the
     * offset turned clockwise about the pivot by the settings' rotation and the state turned with
     * it. A block with saved data then hands it to the block entity standing there. Returns false
     * for an empty template, as nothing was placed.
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
        Rotation rotation = settings.getRotation();
        int turns = quarterTurns(rotation);
        int pivotX = pivot.getX() - origin.getX();
        int pivotZ = pivot.getZ() - origin.getZ();
        for (StructureBlockInfo block : blocks) {
            int x = block.pos().getX() - pivotX;
            int z = block.pos().getZ() - pivotZ;
            for (int turn = 0; turn < turns; turn++) {
                int turned = -z;
                z = x;
                x = turned;
            }
            BlockPos position = new BlockPos(origin.getX() + pivotX + x, origin.getY() + block.pos().getY(), origin.getZ() + pivotZ + z);
            level.setBlock(position, block.state().rotate(rotation), flags);
            if (block.nbt() != null && level.getBlockEntity(position) instanceof BlockEntity blockEntity) {
                blockEntity.loadWithComponents(new JsonValueInput(block.nbt().json()));
                blockEntity.setChanged();
            }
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

    /** One block of the template: its offset from the corner, its state and its saved data (or null). */
    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
