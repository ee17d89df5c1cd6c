/*
 * Hands out plot numbers and turns them into world centres on a grid of 64 plots per row, each
 * 1024 blocks wide with a 128-block gap between plots.
 */
package com.brivibex.dungeon;

import java.util.Set;

import net.minecraft.core.BlockPos;

/** Assigns dungeons non-overlapping build plots laid out on a grid. */
public final class DungeonPlotAllocator {
    public static final int PLOT_SIZE = 1024;
    public static final int SAFETY_GAP = 128;
    public static final int STRIDE = PLOT_SIZE + SAFETY_GAP;
    public static final int PLOTS_PER_ROW = 64;
    public static final int FLOOR_Y = 64;

    private DungeonPlotAllocator() {
    }

    /**
     * Returns the smallest non-negative number not in occupied; {0, 1, 3} gives 2.
     */
    public static int allocate(Set<Integer> occupied) {
        int plot = 0;
        while (occupied.contains(plot)) {
            plot++;
        }
        return plot;
    }

    /**
     * Row-major layout: plot 65 is column 1, row 1, so its corner is (1152, 1152) and the returned
     * centre is (1664, 64, 1664).
     */
    public static BlockPos origin(int plot) {
        int x = Math.floorMod(plot, PLOTS_PER_ROW) * STRIDE;
        int z = Math.floorDiv(plot, PLOTS_PER_ROW) * STRIDE;
        return new BlockPos(x + PLOT_SIZE / 2, FLOOR_Y, z + PLOT_SIZE / 2);
    }
}
