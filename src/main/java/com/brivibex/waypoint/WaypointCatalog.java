package com.brivibex.waypoint;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;

public final class WaypointCatalog {
    private static final List<Waypoint> DEFAULT_WAYPOINTS = List.of(
        new Waypoint("King's Landing", new BlockPos(-1_540_280, 64, -34_898), WaypointType.CASTLE),
        new Waypoint("Winterfell", new BlockPos(-1_735_522, 64, -873_168), WaypointType.CASTLE),
        new Waypoint("Dragonstone", new BlockPos(-1_344_611, 64, -125_662), WaypointType.DRAGON),
        new Waypoint("Casterly Rock", new BlockPos(-2_001_068, 64, -97_515), WaypointType.CASTLE),
        new Waypoint("Castle Black", new BlockPos(-1_553_483, 64, -1_132_803), WaypointType.WATCH_TOWER),
        new Waypoint("Dothraki Sea", new BlockPos(0, 64, 0), WaypointType.DRAGON)
    );
    private static final Map<String, Waypoint> WAYPOINTS_BY_LOWER_NAME = DEFAULT_WAYPOINTS.stream()
        .collect(Collectors.toUnmodifiableMap(waypoint -> waypoint.name().toLowerCase(Locale.ROOT), waypoint -> waypoint));

    private WaypointCatalog() {
    }

    public static List<Waypoint> defaultWaypoints() {
        return DEFAULT_WAYPOINTS;
    }

    public static Optional<Waypoint> findByName(String name) {
        if (name == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(WAYPOINTS_BY_LOWER_NAME.get(name.toLowerCase(Locale.ROOT)));
    }

    public static List<String> waypointNames() {
        return DEFAULT_WAYPOINTS.stream().map(Waypoint::name).toList();
    }

    public enum WaypointType {
        CASTLE,
        TOWER,
        VILLAGE,
        DRAGON,
        WATCH_TOWER,
        CUSTOM
    }

    public record Waypoint(String name, BlockPos position, WaypointType type) {
    }
}
