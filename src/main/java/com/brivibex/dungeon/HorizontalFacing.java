package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

/**
 * The four sides a room socket can open through. Z grows to the south and X to the east.
 */
public enum HorizontalFacing {
    NORTH(0, -1),
    SOUTH(0, 1),
    WEST(-1, 0),
    EAST(1, 0);

    /**
     * Reads and writes the lowercase name, for example "north". An unknown name fails decoding.
     */
    public static final Codec<HorizontalFacing> CODEC = Codec.STRING.comapFlatMap(
            HorizontalFacing::byName,
            facing -> facing.name().toLowerCase(Locale.ROOT)
    );

    private final int stepX;
    private final int stepZ;

    HorizontalFacing(int stepX, int stepZ) {
        this.stepX = stepX;
        this.stepZ = stepZ;
    }

    public int stepX() {
        return stepX;
    }

    public int stepZ() {
        return stepZ;
    }

    /**
     * Turns clockwise seen from above by quarter turns, matching DungeonTransforms.rotate: one turn
     * takes NORTH to EAST and EAST to SOUTH. Negative turns go anticlockwise.
     */
    public HorizontalFacing rotate(int quarterTurns) {
        HorizontalFacing facing = this;
        for (int turn = 0; turn < Math.floorMod(quarterTurns, 4); turn++) {
            facing = switch (facing) {
                case NORTH -> EAST;
                case EAST -> SOUTH;
                case SOUTH -> WEST;
                case WEST -> NORTH;
            };
        }
        return facing;
    }

    public HorizontalFacing opposite() {
        return switch (this) {
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    private static DataResult<HorizontalFacing> byName(String name) {
        for (HorizontalFacing facing : values()) {
            if (facing.name().toLowerCase(Locale.ROOT).equals(name)) {
                return DataResult.success(facing);
            }
        }
        return DataResult.error(() -> "unknown facing '" + name + "'");
    }
}
