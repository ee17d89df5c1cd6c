package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * An axis-aligned box of block positions. Both corners are inclusive, so minX 0 and maxX 9 span
 * ten blocks.
 */
public record IntBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public static final Codec<IntBox> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("min_x").forGetter(IntBox::minX),
            Codec.INT.fieldOf("min_y").forGetter(IntBox::minY),
            Codec.INT.fieldOf("min_z").forGetter(IntBox::minZ),
            Codec.INT.fieldOf("max_x").forGetter(IntBox::maxX),
            Codec.INT.fieldOf("max_y").forGetter(IntBox::maxY),
            Codec.INT.fieldOf("max_z").forGetter(IntBox::maxZ)
    ).apply(instance, IntBox::new));

    public IntBox move(int x, int y, int z) {
        return new IntBox(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    public boolean contains(int x, int y, int z) {
        return x >= minX && x <= maxX
                && y >= minY && y <= maxY
                && z >= minZ && z <= maxZ;
    }

    /**
     * True when the boxes overlap once this box is grown by padding on every side. With padding 0
     * only shared blocks count, so boxes that merely touch face to face do not intersect.
     */
    public boolean intersects(IntBox other, int padding) {
        return minX - padding <= other.maxX && maxX + padding >= other.minX
                && minY - padding <= other.maxY && maxY + padding >= other.minY
                && minZ - padding <= other.maxZ && maxZ + padding >= other.minZ;
    }

    /**
     * Size along X in blocks, counting both ends.
     */
    public int width() {
        return maxX - minX + 1;
    }

    /**
     * Size along Z in blocks, counting both ends.
     */
    public int depth() {
        return maxZ - minZ + 1;
    }
}
