// Stand-in for the host's Rotation: quarter turns about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    /** Turns a horizontal direction; vertical directions stay. */
    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) {
            return direction;
        }
        Direction result = direction;
        for (int i = 0; i < ordinal(); i++) {
            result = result.getClockWise();
        }
        return result;
    }

    /** Turns one of positionCount evenly spaced headings (a standing sign's 16) by this rotation. */
    public int rotate(int rotation, int positionCount) {
        return Math.floorMod(rotation + ordinal() * positionCount / 4, positionCount);
    }
}
