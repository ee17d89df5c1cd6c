// Stand-in for the host's QuartPos: 4-block biome cell to block coordinate conversion.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    public static int toBlock(int quartCoord) {
        return quartCoord << 2;
    }
}
