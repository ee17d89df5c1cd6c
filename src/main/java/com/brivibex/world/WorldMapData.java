/*
 * Maps block x/z coordinates onto a source image and returns the colour, or the biome id resolved
 * from it, at that point. The world is treated as a 4,800,000-block square centred on the origin.
 * A coordinate is shifted by half that size, clamped into range, scaled to the image size and
 * floored.
 */
package com.brivibex.world;

import java.util.Objects;

import net.minecraft.resources.Identifier;

public final class WorldMapData {
    public static final int WORLD_SIZE_BLOCKS = 4_800_000;
    public static final int HALF_WORLD_SIZE = WORLD_SIZE_BLOCKS / 2;
    /**
     * MIN_WORLD_COORD is -2,400,000 and MAX_WORLD_COORD is 2,399,999.
     */
    public static final int MIN_WORLD_COORD = -HALF_WORLD_SIZE;
    public static final int MAX_WORLD_COORD = HALF_WORLD_SIZE - 1;

    private final int sourceWidth;
    private final int sourceHeight;
    private final int[] sourcePixels;

    public WorldMapData(int sourceWidth, int sourceHeight, int[] sourcePixels) {
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            throw new IllegalArgumentException("source dimensions must be positive");
        }

        Objects.requireNonNull(sourcePixels, "sourcePixels");
        if (sourcePixels.length != sourceWidth * sourceHeight) {
            throw new IllegalArgumentException("source pixel count does not match source dimensions");
        }

        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        // The pixels are cloned, so later changes to the caller's array do not affect lookups.
        this.sourcePixels = sourcePixels.clone();
    }

    public Identifier biomeIdAtBlock(int blockX, int blockZ) {
        return BiomeColorMapping.resolveBiomeId(sourceColorAtBlock(blockX, blockZ));
    }

    public int sourceColorAtBlock(int blockX, int blockZ) {
        int pixelX = sourcePixelX(blockX);
        int pixelZ = sourcePixelZ(blockZ);
        // Pixels are stored row-major, one row per z pixel.
        return sourcePixels[pixelZ * sourceWidth + pixelX];
    }

    public int sourceWidth() {
        return sourceWidth;
    }

    public int sourceHeight() {
        return sourceHeight;
    }

    int sourcePixelX(int blockX) {
        return sourcePixel(blockX, sourceWidth);
    }

    int sourcePixelZ(int blockZ) {
        return sourcePixel(blockZ, sourceHeight);
    }

    /**
     * For a 4096-wide map, block 0 becomes 2,400,000 / 4,800,000 * 4096 = 2048, and each pixel
     * spans about 1172 blocks. Coordinates outside the world clamp to the edge pixel.
     */
    private static int sourcePixel(int blockCoordinate, int sourceSize) {
        double worldCoordinate = clampToWorld(blockCoordinate + HALF_WORLD_SIZE);
        int pixel = (int) Math.floor((worldCoordinate / WORLD_SIZE_BLOCKS) * sourceSize);
        // This clamp keeps the result inside the image whatever the rounding at either edge.
        return Math.max(0, Math.min(sourceSize - 1, pixel));
    }

    private static double clampToWorld(double value) {
        return Math.max(0.0, Math.min(WORLD_SIZE_BLOCKS - 1.0, value));
    }
}
