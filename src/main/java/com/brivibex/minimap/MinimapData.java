/*
 * Keeps a process-wide list of minimap waypoints, rebuilt from a snapshot of statue positions
 * keyed by name. applyStatueSnapshot replaces the cached positions and then rebuilds the list from
 * the default catalog. Only catalog entries that have a cached position become waypoints.
 * getWaypoints returns an unmodifiable copy, so callers never see later rebuilds, and every method
 * that touches the two static collections is synchronized on the class.
 */
package com.brivibex.minimap;

import com.brivibex.waypoint.WaypointCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

public final class MinimapData {
    /**
     * Statue positions by catalog name; a catalog entry whose name is missing here is left out of
     * the next rebuild.
     */
    private static final Map<String, BlockPos> cachedStatuePositions = new HashMap<>();
    private static final List<Waypoint> waypoints = new ArrayList<>();

    private MinimapData() {
    }

    public static synchronized void addWaypoint(String name, BlockPos position, WaypointType type) {
        waypoints.add(new Waypoint(name, position, type));
    }

    public static synchronized List<Waypoint> getWaypoints() {
        return List.copyOf(waypoints);
    }

    public static synchronized void applyStatueSnapshot(Map<String, BlockPos> snapshot) {
        cachedStatuePositions.clear();
        cachedStatuePositions.putAll(snapshot);
        addDefaultWaypoints();
    }

    public static synchronized void addDefaultWaypoints() {
        // Clearing first makes each rebuild replace the list rather than append to it, so repeated
        // snapshots never duplicate entries; waypoints added directly through addWaypoint are
        // dropped as well.
        waypoints.clear();
        for (WaypointCatalog.Waypoint waypoint : WaypointCatalog.defaultWaypoints()) {
            // For example, if the catalog lists three names and the snapshot holds positions for
            // two of them, the rebuilt list has two waypoints.
            BlockPos statuePosition = cachedStatuePositions.get(waypoint.name());
            if (statuePosition == null) {
                continue;
            }

            addWaypoint(waypoint.name(), statuePosition, typeFor(waypoint.type()));
        }
    }

    public static synchronized void resetForTests() {
        cachedStatuePositions.clear();
        waypoints.clear();
    }

    private static WaypointType typeFor(WaypointCatalog.WaypointType type) {
        return switch (type) {
            case CASTLE -> WaypointType.CASTLE;
            case WATCH_TOWER -> WaypointType.WATCH_TOWER;
            case DRAGON -> WaypointType.DRAGON;
            // Any catalog type without its own case here is shown as a castle.
            default -> WaypointType.CASTLE;
        };
    }

    public enum WaypointType {
        CASTLE,
        WATCH_TOWER,
        DRAGON
    }

    public record Waypoint(String name, BlockPos position, WaypointType type) {
    }
}
