/*
 * Finds a dungeon instance's boss room and places a reward chest at the centre of its floor. It
 * also builds a 4-wide, 5-tall frame with a 2x3 portal opening, set three blocks in from the wall
 * on the escape side. portalCells works out that layout from the room bounds and rotation each
 * time it is called. place and isPortal both use it, so the blocks a portal check matches are the
 * ones place wrote. The winterfell_crypts type gets blue ice and its own portal block; every other
 * type gets polished deepslate and dungeon fog.
 */
package com.brivibex.dungeon;

import com.brivibex.BriviBexBlocks;
import com.brivibex.block.DungeonFogBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class DungeonBossRewardStructure {
    private static final Identifier WINTERFELL_CRYPTS =
        Identifier.fromNamespaceAndPath("brivibex", "winterfell_crypts");

    private DungeonBossRewardStructure() {}

    /**
     * Takes the first BOSS room in the instance's room order. When there is none, the result is
     * empty, place does nothing and isPortal is false.
     */
    public static Optional<DungeonRoomPlacement> bossRoom(DungeonInstance instance) {
        return instance.rooms().stream()
            .filter(room -> room.role() == DungeonRoomRole.BOSS)
            .findFirst();
    }

    /**
     * Centres the chest in X and Z, one block above the room's minimum Y. For example, x 10..20
     * and z 0..7 give x 15 and z 3, because integer division truncates.
     */
    public static BlockPos chestPosition(DungeonRoomPlacement room) {
        IntBox bounds = room.bounds();
        return new BlockPos(
            (bounds.minX() + bounds.maxX()) / 2,
            bounds.minY() + 1,
            (bounds.minZ() + bounds.maxZ()) / 2
        );
    }

    public static List<Cell> portalCells(DungeonRoomPlacement room) {
        IntBox bounds = room.bounds();
        // The frame goes on the side this direction names. place derives the portal axis the same
        // way, so both must change together.
        HorizontalFacing escape = HorizontalFacing.NORTH
            .rotate(room.rotation())
            .opposite();
        int centerX = (bounds.minX() + bounds.maxX()) / 2;
        int centerZ = (bounds.minZ() + bounds.maxZ()) / 2;
        int startY = bounds.minY() + 1;
        // Holds 5 rows of 4 columns, 20 cells in all, with row 0 one block above the room floor.
        List<Cell> cells = new ArrayList<>(20);
        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 4; column++) {
                // Rows 1 to 3 of columns 1 and 2 form the 2x3 opening, and the other 14 cells are
                // frame. Columns run from centre-2 to centre+1, so the frame sits one block toward
                // the minimum side.
                boolean portal = row >= 1 && row <= 3 && column >= 1 && column <= 2;
                BlockPos position = switch (escape) {
                    // Each case sets the frame three blocks inside the wall on the escape side,
                    // spanning the axis along that wall.
                    case NORTH -> new BlockPos(centerX - 2 + column, startY + row, bounds.minZ() + 3);
                    case SOUTH -> new BlockPos(centerX - 2 + column, startY + row, bounds.maxZ() - 3);
                    case WEST -> new BlockPos(bounds.minX() + 3, startY + row, centerZ - 2 + column);
                    case EAST -> new BlockPos(bounds.maxX() - 3, startY + row, centerZ - 2 + column);
                };
                cells.add(new Cell(position, portal));
            }
        }
        return List.copyOf(cells);
    }

    /**
     * Recomputes the boss room and its layout on every call. It matches only the six opening
     * cells, not the frame.
     */
    public static boolean isPortal(DungeonInstance instance, BlockPos position) {
        return bossRoom(instance)
            .stream()
            .flatMap(room -> portalCells(room).stream())
            .anyMatch(cell -> cell.portal() && cell.position().equals(position));
    }

    public static void place(ServerLevel level, DungeonInstance instance) {
        DungeonRoomPlacement room = bossRoom(instance).orElse(null);
        if (room == null) return;
        BlockPos chest = chestPosition(room);
        level.setBlockAndUpdate(
            chest,
            BriviBexBlocks.DUNGEON_REWARD_CHEST.defaultBlockState()
        );
        // The chest is already placed; the frame and portal blocks are picked by comparing the
        // instance's dungeon type with winterfell_crypts.
        Block frame = instance.dungeonType().equals(WINTERFELL_CRYPTS)
            ? Blocks.BLUE_ICE
            : Blocks.POLISHED_DEEPSLATE;
        Block portal = instance.dungeonType().equals(WINTERFELL_CRYPTS)
            ? BriviBexBlocks.WINTERFELL_CRYPTS_PORTAL
            : BriviBexBlocks.DUNGEON_FOG;
        // A frame facing north or south spans X, so its portal blocks get AXIS X; one facing west
        // or east gets AXIS Z.
        Direction.Axis axis = switch (HorizontalFacing.NORTH
            .rotate(room.rotation())
            .opposite()) {
            case NORTH, SOUTH -> Direction.Axis.X;
            case WEST, EAST -> Direction.Axis.Z;
        };
        // Both possible portal blocks get DungeonFogBlock.AXIS set, so each must have that
        // property or setValue throws.
        for (Cell cell : portalCells(room)) {
            level.setBlockAndUpdate(
                cell.position(),
                cell.portal()
                    ? portal.defaultBlockState()
                        .setValue(DungeonFogBlock.AXIS, axis)
                    : frame.defaultBlockState()
            );
        }
    }

    /**
     * One layout position; portal is true for opening cells and false for frame cells.
     */
    public record Cell(BlockPos position, boolean portal) {}
}
