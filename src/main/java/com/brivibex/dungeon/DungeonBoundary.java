/*
 * Builds the box that encloses every room box of a dungeon, padded by 8 blocks on all sides, and
 * tests whether a position lies on that box's outer shell.
 */
package com.brivibex.dungeon;

import java.util.List;

import net.minecraft.core.BlockPos;

public final class DungeonBoundary {
    public static final int HORIZONTAL_PADDING = 8;
    public static final int LOWER_PADDING = 8;
    public static final int UPPER_PADDING = 8;

    private DungeonBoundary() {}

    /**
     * Scans the rooms once per axis to take the outermost bound, then pads it. For example, rooms
     * at x 0..10 and 20..30 give x -8..38. An empty list throws instead of returning a box.
     */
    public static IntBox around(List<IntBox> rooms) {
        if (rooms.isEmpty())
            throw new IllegalArgumentException(
                "A dungeon boundary requires at least one room"
            );
        int minX = rooms.stream().mapToInt(IntBox::minX).min().orElseThrow() -
            HORIZONTAL_PADDING;
        int minY = rooms.stream().mapToInt(IntBox::minY).min().orElseThrow() -
            LOWER_PADDING;
        int minZ = rooms.stream().mapToInt(IntBox::minZ).min().orElseThrow() -
            HORIZONTAL_PADDING;
        int maxX = rooms.stream().mapToInt(IntBox::maxX).max().orElseThrow() +
            HORIZONTAL_PADDING;
        int maxY = rooms.stream().mapToInt(IntBox::maxY).max().orElseThrow() +
            UPPER_PADDING;
        int maxZ = rooms.stream().mapToInt(IntBox::maxZ).max().orElseThrow() +
            HORIZONTAL_PADDING;
        return new IntBox(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * True only when contains accepts the position and at least one coordinate equals a face of
     * the box. A position with x equal to minX but y outside the box is false.
     */
    public static boolean isEdge(IntBox boundary, BlockPos position) {
        return (
            boundary.contains(
                position.getX(),
                position.getY(),
                position.getZ()
            ) &&
            (position.getX() == boundary.minX() ||
                position.getX() == boundary.maxX() ||
                position.getY() == boundary.minY() ||
                position.getY() == boundary.maxY() ||
                position.getZ() == boundary.minZ() ||
                position.getZ() == boundary.maxZ())
        );
    }
}
