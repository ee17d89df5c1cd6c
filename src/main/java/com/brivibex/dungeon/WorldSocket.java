/*
 * A socket in world coordinates; connectionX and connectionZ give the block one step outward along
 * its facing.
 */
package com.brivibex.dungeon;

public record WorldSocket(
        int roomIndex,
        String name,
        int x,
        int y,
        int z,
        HorizontalFacing facing,
        String type
) {
    public int connectionX() {
        return x + facing.stepX();
    }

    public int connectionZ() {
        return z + facing.stepZ();
    }
}
