/*
 * Checks the waypoint statue search and the structure check. The search walks square rings out
 * from a centre column and tries heights around a surface supplied as a function, stopping at the
 * first position the predicate accepts. The structure test places a statue in the shared overworld
 * and breaks its clearance, platform and statue in turn.
 */
package com.brivibex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.TestHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class WaypointStatuePlacementTest {
    @Test
    void searchTriesRingsOutwardAndHeightsNearestTheSurfaceFirst() {
        List<BlockPos> tried = new ArrayList<>();
        // Radius 3 around (100, 200), a surface of 10 in every column, and only the block at (102,
        // 9, 199) accepted.
        BlockPos found = WaypointStatueWorldgenService.findPlacementCandidate(100, 200, 3, (x, z) -> 10, pos -> {
            tried.add(pos);
            return pos.getX() == 102 && pos.getZ() == 199 && pos.getY() == 9;
        });
        assertEquals(new BlockPos(102, 9, 199), found);
        // Heights go surface, one above, one below, so the next ones would be 12, 8 and so on.
        assertEquals(List.of(new BlockPos(100, 10, 200), new BlockPos(100, 11, 200), new BlockPos(100, 9, 200)), tried.subList(0, 3));
        // The whole first ring (8 columns, 7 heights) comes before the second.
        assertTrue(tried.subList(7, 63).stream().allMatch(pos -> Math.max(Math.abs(pos.getX() - 100), Math.abs(pos.getZ() - 200)) == 1));
        // When nothing in the radius is accepted the search returns null.
        assertNull(WaypointStatueWorldgenService.findPlacementCandidate(0, 0, 3, (x, z) -> 10, pos -> false));
    }

    @Test
    void aPlacedStructureValidatesUntilItsPlatformStatueOrClearanceIsDisturbed() {
        ServerLevel overworld = TestHost.host().server().overworld();
        // The base is the centre of chunk 12, 12.
        BlockPos base = new BlockPos(12 * 16 + 8, 0, 12 * 16 + 8);
        WaypointStatueWorldgenService.placeWaypointStructureAt(overworld, base, Direction.NORTH);
        assertTrue(WaypointStatueWorldgenService.isValidStructureAt(overworld, base));
        // Validation holds only at the exact base, not one block up.
        assertFalse(WaypointStatueWorldgenService.isValidStructureAt(overworld, base.above()));

        // A solid block three above and one to the side breaks the required clearance.
        overworld.setBlock(base.offset(1, 3, 1), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        assertFalse(WaypointStatueWorldgenService.isValidStructureAt(overworld, base));
        overworld.setBlock(base.offset(1, 3, 1), Blocks.AIR.defaultBlockState(), 3);
        // Replacing the platform block one below and one west also fails the check.
        overworld.setBlock(base.offset(-1, -1, 0), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        assertFalse(WaypointStatueWorldgenService.isValidStructureAt(overworld, base));
        // The structure is rebuilt so the statue check below starts from a whole structure.
        WaypointStatueWorldgenService.placeWaypointStructureAt(overworld, base, Direction.NORTH);
        overworld.setBlock(base.above(), Blocks.AIR.defaultBlockState(), 3);
        assertFalse(WaypointStatueWorldgenService.isValidStatueAt(overworld, base));
    }
}
