// Stand-in for the host's SectionPos: block to 16-block section (chunk) coordinate conversion.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }
}
