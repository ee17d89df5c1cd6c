/*
 * Finds statue bases for catalogue waypoints using the per-level WaypointStatuePlacementState.
 * Lookups by name go through WaypointCatalog first, so only names the catalogue recognises return
 * a placement, and snapshots follow the default waypoints in catalogue order. The reverse lookup
 * from a base position prefers stored placements and otherwise claims the first waypoint within 8
 * blocks on X and Z, writing that placement into the state.
 */
package com.brivibex.world;

import com.brivibex.waypoint.WaypointCatalog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Resolves the statue base for a waypoint from persisted placement state.
 */
public final class WaypointStatueResolver {
    private static final int WAYPOINT_POSITION_FALLBACK_RADIUS = 8;

    private WaypointStatueResolver() {
    }

    public static Optional<BlockPos> resolveStatueBase(ServerLevel world, String waypointName) {
        Optional<WaypointCatalog.Waypoint> waypoint = WaypointCatalog.findByName(waypointName);
        if (waypoint.isEmpty()) {
            return Optional.empty();
        }

        WaypointStatuePlacementState state = WaypointStatuePlacementState.get(world);
        // Reads with the catalogue's name for the waypoint rather than the raw argument, so the
        // key matches what setPlacement stored.
        return state.getPlacement(waypoint.get().name());
    }

    public static Map<String, BlockPos> snapshotStatueBases(ServerLevel world) {
        WaypointStatuePlacementState state = WaypointStatuePlacementState.get(world);
        // Keeps catalogue order; waypoints with no stored placement are left out.
        Map<String, BlockPos> snapshot = new LinkedHashMap<>();
        for (WaypointCatalog.Waypoint waypoint : WaypointCatalog.defaultWaypoints()) {
            state.getPlacement(waypoint.name()).ifPresent(pos -> snapshot.put(waypoint.name(), pos.immutable()));
        }
        return snapshot;
    }

    public static Optional<WaypointCatalog.Waypoint> resolveWaypointAtStatueBase(ServerLevel world, BlockPos statueBase) {
        WaypointStatuePlacementState state = WaypointStatuePlacementState.get(world);
        for (WaypointCatalog.Waypoint waypoint : WaypointCatalog.defaultWaypoints()) {
            Optional<BlockPos> placement = state.getPlacement(waypoint.name());
            if (placement.isPresent() && placement.get().equals(statueBase)) {
                return Optional.of(waypoint);
            }
        }

        // No stored placement matched: accept a base near the waypoint's nominal position and remember it
        for (WaypointCatalog.Waypoint waypoint : WaypointCatalog.defaultWaypoints()) {
            BlockPos expected = waypoint.position();
            // A square test on X and Z that ignores Y: a base at (105, 70, 92) matches a waypoint
            // at (100, 64, 100), since |dx| = 5 and |dz| = 8 are both within 8.
            if (Math.abs(expected.getX() - statueBase.getX()) <= WAYPOINT_POSITION_FALLBACK_RADIUS
                && Math.abs(expected.getZ() - statueBase.getZ()) <= WAYPOINT_POSITION_FALLBACK_RADIUS) {
                // The first nearby waypoint in catalogue order is saved, replacing any earlier
                // placement it had, so later lookups for this base succeed in the first loop.
                state.setPlacement(waypoint.name(), statueBase);
                return Optional.of(waypoint);
            }
        }

        return Optional.empty();
    }
}
