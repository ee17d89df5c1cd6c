// Stand-in for the host's Heightmap: names the height columns a level can be asked for (getHeight).
// The level stand-in computes the height itself; these constants only pick the rule.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        /** Highest non-air block, plus one. */
        WORLD_SURFACE,
        /** Highest block that blocks motion or holds fluid, plus one. */
        MOTION_BLOCKING,
        /** As MOTION_BLOCKING, but leaves do not count. */
        MOTION_BLOCKING_NO_LEAVES
    }
}
