/*
 * Rotates horizontal x/z coordinates about the origin in quarter turns, and finds the box that
 * holds a rotated box. The box version rotates its four horizontal corners with the point version
 * and takes the smallest and largest x and z, leaving y unchanged.
 */
package com.brivibex.dungeon;

public final class DungeonTransforms {
    private DungeonTransforms() {
    }

    public static Point rotate(int x, int z, int quarterTurns) {
        // Math.floorMod lets negative turns work: -1 becomes 3, so (2, 5) maps to (5, -2), while
        // one turn maps it to (-5, 2).
        return switch (Math.floorMod(quarterTurns, 4)) {
            case 0 -> new Point(x, z);
            case 1 -> new Point(-z, x);
            case 2 -> new Point(-x, -z);
            default -> new Point(z, -x);
        };
    }

    public static IntBox rotate(IntBox box, int quarterTurns) {
        Point first = rotate(box.minX(), box.minZ(), quarterTurns);
        Point second = rotate(box.minX(), box.maxZ(), quarterTurns);
        Point third = rotate(box.maxX(), box.minZ(), quarterTurns);
        Point fourth = rotate(box.maxX(), box.maxZ(), quarterTurns);

        int minX = Math.min(Math.min(first.x(), second.x()), Math.min(third.x(), fourth.x()));
        int maxX = Math.max(Math.max(first.x(), second.x()), Math.max(third.x(), fourth.x()));
        int minZ = Math.min(Math.min(first.z(), second.z()), Math.min(third.z(), fourth.z()));
        int maxZ = Math.max(Math.max(first.z(), second.z()), Math.max(third.z(), fourth.z()));
        return new IntBox(minX, box.minY(), minZ, maxX, box.maxY(), maxZ);
    }

    public record Point(int x, int z) {
    }
}
