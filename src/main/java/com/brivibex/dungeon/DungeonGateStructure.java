/*
 * Builds a 4-wide, 5-tall dungeon gate in the X-Y plane starting at a base position, and switches
 * its portal opening on or off. cellAt is the one layout both methods read: keyholes in the outer
 * columns of row 1, a 2x3 opening in the middle columns of rows 1 to 3, and frame elsewhere. place
 * writes all 20 cells with blocks from a theme chosen by dungeon type and leaves the opening as
 * air. setPortal later fills or clears only the opening. A winterfell_crypts gate gets its own
 * blocks plus a floor, side pillars and a lintel.
 */
package com.brivibex.dungeon;

import com.brivibex.BriviBexBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class DungeonGateStructure {
    public static final int WIDTH = 4;
    public static final int HEIGHT = 5;
    private static final Identifier WINTERFELL_CRYPTS =
        Identifier.fromNamespaceAndPath("brivibex", "winterfell_crypts");

    private DungeonGateStructure() {}

    public static void place(
        ServerLevel level,
        BlockPos base,
        Identifier dungeonType
    ) {
        Theme theme = theme(dungeonType);
        // Clear a dungeon keyhole sitting directly west of the gate base.
        if (
            level.getBlockState(base.west()).is(BriviBexBlocks.DUNGEON_KEYHOLE)
        ) {
            level.setBlockAndUpdate(base.west(), Blocks.AIR.defaultBlockState());
        }
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos position = base.offset(x, y, 0);
                Block block = switch (cellAt(x, y)) {
                    // Only the bottom-left cell (x 0, y 0) gets the controller block; the other 11
                    // frame cells get the frame block.
                    case GATE -> x == 0 && y == 0 ? theme.controller() : theme.frame();
                    // The opening stays empty until setPortal is called with active true.
                    case PORTAL -> Blocks.AIR;
                    case KEYHOLE -> theme.keyhole();
                };
                level.setBlockAndUpdate(position, block.defaultBlockState());
            }
        }
        // Decoration runs after the 20 layout cells are written. Its pillars and lintel sit
        // outside the frame and its floor sits at y-1, so they overwrite none of those cells.
        if (WINTERFELL_CRYPTS.equals(dungeonType))
            decorateWinterfellGate(level, base);
    }

    /**
     * Writes only the six PORTAL cells and leaves the frame and keyholes alone; inactive sets them
     * to air. The portal block comes from the theme for dungeonType, so pass the same type used
     * with place.
     */
    public static void setPortal(
        ServerLevel level,
        BlockPos base,
        Identifier dungeonType,
        boolean active
    ) {
        Block block = active ? theme(dungeonType).portal() : Blocks.AIR;
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                if (cellAt(x, y) == Cell.PORTAL)
                    level.setBlockAndUpdate(
                        base.offset(x, y, 0),
                        block.defaultBlockState()
                    );
            }
        }
    }

    /**
     * Maps a layout position to its role. For example, (1,2) is PORTAL, (3,1) is KEYHOLE and (1,4)
     * is GATE; any position outside 0..3 by 0..4 throws.
     */
    static Cell cellAt(int x, int y) {
        if (x < 0 || x >= WIDTH || y < 0 || y >= HEIGHT)
            throw new IllegalArgumentException("gate coordinate outside 4x5 layout");
        if (y == 1 && (x == 0 || x == 3)) return Cell.KEYHOLE;
        if ((x == 1 || x == 2) && y >= 1 && y <= 3) return Cell.PORTAL;
        return Cell.GATE;
    }

    /**
     * Any id other than winterfell_crypts, null included, gets the default dungeon blocks, because
     * the equals call is made on the constant.
     */
    private static Theme theme(Identifier dungeonType) {
        if (WINTERFELL_CRYPTS.equals(dungeonType)) {
            return new Theme(
                BriviBexBlocks.WINTERFELL_CRYPTS_GATE,
                BriviBexBlocks.WINTERFELL_CRYPTS_GATE_FRAME,
                BriviBexBlocks.WINTERFELL_CRYPTS_PORTAL,
                BriviBexBlocks.WINTERFELL_CRYPTS_KEYHOLE
            );
        }
        return new Theme(
            BriviBexBlocks.DUNGEON_GATE,
            BriviBexBlocks.DUNGEON_GATE_FRAME,
            BriviBexBlocks.DUNGEON_FOG,
            BriviBexBlocks.DUNGEON_KEYHOLE
        );
    }

    private static void decorateWinterfellGate(
        ServerLevel level,
        BlockPos base
    ) {
        // Lays an 8 by 3 floor one block below the base, over x -2..5 and z -1..1. A cell is
        // cracked when floorMod(x+z, 5) is 0, for example (0,0) or (1,-1), and floorMod keeps the
        // pattern regular across negative offsets.
        for (int x = -2; x <= 5; x++)
            for (int z = -1; z <= 1; z++) {
                Block floor =
                    Math.floorMod(x + z, 5) == 0
                        ? Blocks.CRACKED_DEEPSLATE_BRICKS
                        : Blocks.DEEPSLATE_BRICKS;
                level.setBlockAndUpdate(
                    base.offset(x, -1, z),
                    floor.defaultBlockState()
                );
            }
        // The pillars stand at x -1 and 4, just outside the frame. They are basalt from y 0 to 3,
        // chiseled at y 1 level with the keyholes, and capped with blue ice at y 4, the frame's
        // top row.
        for (int x : new int[] { -1, 4 }) {
            for (int y = 0; y < 4; y++) {
                Block pillar =
                    y == 1
                        ? Blocks.CHISELED_DEEPSLATE
                        : Blocks.POLISHED_BASALT;
                level.setBlockAndUpdate(
                    base.offset(x, y, 0),
                    pillar.defaultBlockState()
                );
            }
            level.setBlockAndUpdate(
                base.offset(x, 4, 0),
                Blocks.BLUE_ICE.defaultBlockState()
            );
        }
        // The lintel runs across y 5, one above the frame, over x -1..4 so it also covers both
        // pillars. Its chiseled blocks sit above the opening columns 1 and 2.
        for (int x = -1; x <= 4; x++) {
            Block lintel =
                x == 1 || x == 2
                    ? Blocks.CHISELED_DEEPSLATE
                    : Blocks.DEEPSLATE_TILES;
            level.setBlockAndUpdate(
                base.offset(x, 5, 0),
                lintel.defaultBlockState()
            );
        }
    }

    enum Cell {
        GATE,
        PORTAL,
        KEYHOLE
    }

    /**
     * The four blocks one dungeon type uses: the controller cell, the other frame cells, the
     * opening fill and the keyholes.
     */
    private record Theme(
        Block controller,
        Block frame,
        Block portal,
        Block keyhole
    ) {}
}
