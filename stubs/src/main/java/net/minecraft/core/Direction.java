// Stand-in for the host's Direction: the six block faces with their unit steps, rotation and axis.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, -1, Axis.Y),
    UP(0, 1, 0, -1, Axis.Y),
    NORTH(0, 0, -1, 2, Axis.Z),
    SOUTH(0, 0, 1, 0, Axis.Z),
    WEST(-1, 0, 0, 1, Axis.X),
    EAST(1, 0, 0, 3, Axis.X);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    /** Horizontal index counted clockwise from south (south 0, west 1, north 2, east 3); -1 for up/down. */
    private final int horizontalIndex;
    private final Axis axis;

    Direction(int stepX, int stepY, int stepZ, int horizontalIndex, Axis axis) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.horizontalIndex = horizontalIndex;
        this.axis = axis;
    }

    private static Direction byHorizontal(int index) {
        return switch (Math.floorMod(index, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Axis getAxis() {
        return axis;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** The horizontal direction a quarter turn clockwise seen from above (north to east). */
    public Direction getClockWise() {
        if (horizontalIndex < 0) {
            throw new IllegalStateException("Unable to get clockwise direction of " + this);
        }
        return byHorizontal(horizontalIndex + 1);
    }

    /** Yaw in degrees: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        return (horizontalIndex & 3) * 90.0F;
    }

    /** The horizontal direction nearest to a yaw in degrees. */
    public static Direction fromYRot(double yRot) {
        return byHorizontal((int) Math.floor(yRot / 90.0 + 0.5));
    }

    /** The face whose unit step points most nearly along the given vector. */
    public static Direction getApproximateNearest(double dx, double dy, double dz) {
        Direction best = NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            double dot = dx * direction.stepX + dy * direction.stepY + dz * direction.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public enum Axis implements StringRepresentable {
        X,
        Y,
        Z;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
