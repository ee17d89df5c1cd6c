/*
 * Checks that applying a statue snapshot replaces every existing waypoint, keeps only the names in
 * the catalog, and gives each the catalog's waypoint type. MinimapData holds static state, so the
 * test resets it both before and after, keeping other tests unaffected.
 */
package com.brivibex.minimap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class MinimapDataTest {
    @Test
    void statueSnapshotReplacesWaypointsWithCatalogTypes() {
        MinimapData.resetForTests();
        // This stray waypoint must be gone after the snapshot is applied.
        MinimapData.addWaypoint("Stray", new BlockPos(1, 2, 3), MinimapData.WaypointType.CASTLE);
        BlockPos dragonstone = new BlockPos(10, 70, -20);
        BlockPos castleBlack = new BlockPos(-5, 80, 40);
        // "Nowhere" is not in the catalog, so it gets no waypoint.
        MinimapData.applyStatueSnapshot(Map.of("Dragonstone", dragonstone, "Castle Black", castleBlack, "Nowhere", BlockPos.ZERO));

        List<MinimapData.Waypoint> waypoints = MinimapData.getWaypoints();
        assertEquals(List.of(
                new MinimapData.Waypoint("Dragonstone", dragonstone, MinimapData.WaypointType.DRAGON),
                new MinimapData.Waypoint("Castle Black", castleBlack, MinimapData.WaypointType.WATCH_TOWER)), waypoints);
        MinimapData.resetForTests();
    }
}
