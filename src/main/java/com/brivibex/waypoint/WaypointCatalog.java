/*
 * Holds a fixed list of named waypoints and answers name lookups and horizontal-distance zone
 * checks against it. Lookups go through a map keyed by lower-cased names, so matching ignores
 * case. Names must also be unique when case is ignored, because toUnmodifiableMap rejects
 * duplicate keys when the class loads. Both zone checks come down to withinHorizontal, which
 * compares squared X/Z distances.
 */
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
    /**
     * Horizontal radius, in blocks, of the dragon zones around the catalog's DRAGON waypoints.
     */
    private static final int DRAGONSTONE_RADIUS = 3_000;
    /**
     * In the shown list, only the DRAGON waypoint at the origin falls under this radius.
     */
    private static final int VALYRIA_ENCOUNTER_RADIUS = 10_000;
    private static final Map<String, Waypoint> WAYPOINTS_BY_LOWER_NAME = DEFAULT_WAYPOINTS.stream()
        .collect(Collectors.toUnmodifiableMap(waypoint -> waypoint.name().toLowerCase(Locale.ROOT), waypoint -> waypoint));

    private WaypointCatalog() {
    }

    public static List<Waypoint> defaultWaypoints() {
        // Returns the List.of list itself, which is unmodifiable, so callers cannot change the
        // catalog.
        return DEFAULT_WAYPOINTS;
    }

    public static Optional<Waypoint> findByName(String name) {
        if (name == null) {
            return Optional.empty();
        }
        // Locale.ROOT keeps the lower-casing independent of the server's default locale.
        return Optional.ofNullable(WAYPOINTS_BY_LOWER_NAME.get(name.toLowerCase(Locale.ROOT)));
    }

    public static List<String> waypointNames() {
        // Names are returned in declaration order.
        return DEFAULT_WAYPOINTS.stream().map(Waypoint::name).toList();
    }

    /**
     * True within the encounter radius of a DRAGON waypoint other than Dragonstone; Dragonstone
     * has its own, smaller zone below.
     */
    public static boolean isInValyriaEncounterZone(BlockPos pos) {
        // Example: (6000, y, 8000) is exactly 10,000 blocks from the origin waypoint and counts as
        // inside, because the comparison is inclusive.
        return DEFAULT_WAYPOINTS.stream()
            .filter(waypoint -> waypoint.type() == WaypointType.DRAGON && !waypoint.name().equals("Dragonstone"))
            .anyMatch(waypoint -> withinHorizontal(waypoint.position(), pos, VALYRIA_ENCOUNTER_RADIUS));
    }

    public static boolean isNearDragonstone(BlockPos pos) {
        // Uses the same case-insensitive lookup; without a Dragonstone entry the result would be
        // false.
        return findByName("Dragonstone")
            .map(waypoint -> withinHorizontal(waypoint.position(), pos, DRAGONSTONE_RADIUS))
            .orElse(false);
    }

    /**
     * Height is ignored; the distance is measured in longs so far coordinates cannot overflow.
     */
    private static boolean withinHorizontal(BlockPos center, BlockPos pos, int radius) {
        long dx = (long) pos.getX() - center.getX();
        long dz = (long) pos.getZ() - center.getZ();
        // At Castle Black's Z of about 1.13 million, the square is above 1.2 trillion, far beyond
        // the int range.
        return dx * dx + dz * dz <= (long) radius * radius;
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
