/*
 * Checks a loaded catalog snapshot for consistency across rooms, encounters, dungeon types and
 * gateways, collecting every problem instead of stopping at the first. validate runs the four
 * per-kind checks in turn. Each appends to one shared list through the error and warning helpers,
 * and the list is wrapped in a report. Type and gateway checks look up other definitions in the
 * same snapshot, so a dangling reference becomes an issue rather than an exception.
 */
package com.brivibex.dungeon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class DungeonValidator {
    private DungeonValidator() {
    }

    public static DungeonValidationReport validate(DungeonCatalog.Snapshot snapshot) {
        List<DungeonValidationIssue> issues = new ArrayList<>();
        // Issues come out grouped by kind in this order; within a kind they follow the snapshot
        // map's iteration order.
        snapshot.rooms().values().forEach(room -> validateRoom(room, issues));
        snapshot.encounters().values().forEach(encounter -> validateEncounter(encounter, issues));
        snapshot.types().values().forEach(type -> validateType(type, snapshot, issues));
        snapshot.gateways().values().forEach(gateway -> validateGateway(gateway, snapshot, issues));
        return new DungeonValidationReport(issues);
    }

    private static void validateRoom(DungeonRoomDefinition room, List<DungeonValidationIssue> issues) {
        requireSchema(room.id(), room.schemaVersion(), 1, issues);
        Set<String> names = new HashSet<>();
        // A single socket can raise several issues, and checking continues after each one.
        for (RoomSocket socket : room.sockets()) {
            // HashSet.add returns false for a name already seen, so every repeat after the first
            // is reported.
            if (!names.add(socket.name())) {
                error(room.id(), "duplicate_socket", "duplicate socket name '" + socket.name() + "'", issues);
            }
            // Socket positions and bounds are both in the room's own template coordinates here,
            // before any rotation or placement.
            if (!room.bounds().contains(socket.x(), socket.y(), socket.z())) {
                error(room.id(), "socket_bounds", "socket '" + socket.name() + "' lies outside room bounds", issues);
            }
            // A socket must sit on the face it points out of. For bounds with minZ 0 and maxZ 8, a
            // NORTH socket at z 0 passes and one at z 8 fails.
            boolean onOutwardBoundary = switch (socket.facing()) {
                case NORTH -> socket.z() == room.bounds().minZ();
                case SOUTH -> socket.z() == room.bounds().maxZ();
                case WEST -> socket.x() == room.bounds().minX();
                case EAST -> socket.x() == room.bounds().maxX();
            };
            if (!onOutwardBoundary) {
                error(room.id(), "socket_facing", "socket '" + socket.name() + "' is not on its outward-facing boundary", issues);
            }
        }
        // Only CAP rooms may have no sockets.
        if (room.role() != DungeonRoomRole.CAP && room.sockets().isEmpty()) {
            error(room.id(), "missing_socket", "non-cap room requires at least one socket", issues);
        }
        if (room.minimumDepth() > room.maximumDepth()) {
            error(room.id(), "depth_range", "minimum_depth exceeds maximum_depth", issues);
        }
        if (room.rotations().isEmpty()) {
            error(room.id(), "rotations", "at least one rotation is required", issues);
        }
    }

    private static void validateEncounter(DungeonEncounterDefinition encounter, List<DungeonValidationIssue> issues) {
        requireSchema(encounter.id(), encounter.schemaVersion(), 1, issues);
        if (encounter.waves().isEmpty()) {
            error(encounter.id(), "waves", "encounter requires at least one wave", issues);
        }
        for (int wave = 0; wave < encounter.waves().size(); wave++) {
            if (encounter.waves().get(wave).entries().isEmpty()) {
                error(encounter.id(), "wave_entries", "wave " + wave + " has no entities", issues);
            }
            for (DungeonEncounterDefinition.Entry entry : encounter.waves().get(wave).entries()) {
                if (!BuiltInRegistries.ENTITY_TYPE.containsKey(entry.entity())) {
                    error(encounter.id(), "missing_entity", "wave " + wave + " references unknown entity '" + entry.entity() + "'", issues);
                }
            }
        }
    }

    private static void validateType(
            DungeonTypeDefinition type,
            DungeonCatalog.Snapshot snapshot,
            List<DungeonValidationIssue> issues
    ) {
        requireSchema(type.id(), type.schemaVersion(), 1, issues);
        if (type.minimumRooms() > type.maximumRooms()) {
            error(type.id(), "room_range", "minimum_rooms exceeds maximum_rooms", issues);
        }
        // The boss depth plus one must fit in maximum_rooms; minimum_boss_depth 5 needs at least
        // 6, so maximum_rooms 5 fails.
        if (type.minimumBossDepth() + 1 > type.maximumRooms()) {
            error(type.id(), "boss_depth", "maximum_rooms cannot satisfy minimum_boss_depth", issues);
        }
        // Two rooms are held back for the entrance and boss, so maximum_rooms 4 allows at most 2
        // vertical or puzzle rooms.
        if (type.minimumVerticalRooms() > type.maximumRooms() - 2) {
            error(type.id(), "vertical_rooms", "minimum_vertical_rooms exceeds available non-entrance/boss rooms", issues);
        }
        if (type.minimumPuzzleRooms() > type.maximumRooms() - 2) {
            error(type.id(), "puzzle_rooms", "minimum_puzzle_rooms exceeds available non-entrance/boss rooms", issues);
        }
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(type.bossEntity())) {
            error(type.id(), "missing_boss_entity", "unknown boss entity '" + type.bossEntity() + "'", issues);
        }

        // A single pass counts entrance and boss roles and gathers every socket type the listed
        // rooms declare for the connector checks below; unknown room ids are reported here and
        // skipped.
        int entrances = 0;
        int bosses = 0;
        Set<String> socketTypes = new HashSet<>();
        for (Identifier roomId : type.rooms()) {
            DungeonRoomDefinition room = snapshot.rooms().get(roomId);
            if (room == null) {
                error(type.id(), "missing_room", "unknown room '" + roomId + "'", issues);
                continue;
            }
            entrances += room.role() == DungeonRoomRole.ENTRANCE ? 1 : 0;
            bosses += room.role() == DungeonRoomRole.BOSS ? 1 : 0;
            room.sockets().forEach(socket -> socketTypes.add(socket.type()));
        }
        if (entrances == 0 || bosses == 0) {
            error(type.id(), "required_role", "type requires entrance and boss room definitions", issues);
        }
        // A room counts as vertical when its sockets lie at two or more distinct y values, so
        // rooms with zero or one socket never count. Only the presence of such a room is checked,
        // not how many the minimum asks for.
        long verticalDefinitions = type.rooms().stream()
                .map(snapshot.rooms()::get)
                .filter(Objects::nonNull)
                .filter(room -> room.sockets().stream().map(RoomSocket::y).distinct().count() > 1)
                .count();
        if (type.minimumVerticalRooms() > 0 && verticalDefinitions == 0) {
            error(type.id(), "vertical_rooms", "type requires elevation changes but declares no vertical room", issues);
        }
        // Capacity is the sum of maximumCopies over listed puzzle rooms; two puzzle rooms allowing
        // 2 and 3 copies give 5, so a minimum of 6 is an error.
        long puzzleCapacity = type.rooms().stream()
                .map(snapshot.rooms()::get)
                .filter(Objects::nonNull)
                .filter(room -> room.role() == DungeonRoomRole.PUZZLE)
                .mapToLong(DungeonRoomDefinition::maximumCopies)
                .sum();
        if (puzzleCapacity < type.minimumPuzzleRooms()) {
            error(type.id(), "puzzle_rooms", "type requires more puzzle rooms than it declares", issues);
        }

        // A rule source no room declares is only a warning, but an undeclared rule target is an
        // error.
        for (Map.Entry<String, List<String>> rule : type.connectorRules().entrySet()) {
            if (!socketTypes.contains(rule.getKey())) {
                warning(type.id(), "unused_connector", "rule source '" + rule.getKey() + "' is unused", issues);
            }
            for (String target : rule.getValue()) {
                if (!socketTypes.contains(target)) {
                    error(type.id(), "missing_connector", "rule target '" + target + "' is not declared by a room", issues);
                }
            }
        }

        for (Identifier encounter : type.encounterPool()) {
            if (!snapshot.encounters().containsKey(encounter)) {
                error(type.id(), "missing_encounter", "unknown encounter '" + encounter + "'", issues);
            }
        }
    }

    private static void validateGateway(
            DungeonGatewayDefinition gateway,
            DungeonCatalog.Snapshot snapshot,
            List<DungeonValidationIssue> issues
    ) {
        requireSchema(gateway.id(), gateway.schemaVersion(), 1, issues);
        if (!snapshot.types().containsKey(gateway.dungeonType())) {
            error(gateway.id(), "missing_type", "unknown dungeon type '" + gateway.dungeonType() + "'", issues);
        }
        if (gateway.keySiteTemplates().isEmpty()) {
            error(gateway.id(), "key_sites", "at least one key-site template is required", issues);
        }
        if (gateway.minimumSatelliteDistance() > gateway.maximumSatelliteDistance()) {
            error(gateway.id(), "satellite_range", "minimum satellite distance exceeds maximum", issues);
        }
        // Equal separation and spacing also fail, since separation must be strictly lower.
        if (gateway.separation() >= gateway.spacing()) {
            error(gateway.id(), "structure_set", "separation must be lower than spacing", issues);
        }
    }

    /**
     * Every caller passes 1 as the expected version.
     */
    private static void requireSchema(Identifier id, int actual, int expected, List<DungeonValidationIssue> issues) {
        if (actual != expected) {
            error(id, "schema_version", "expected schema " + expected + " but found " + actual, issues);
        }
    }

    private static void error(Identifier id, String rule, String message, List<DungeonValidationIssue> issues) {
        issues.add(new DungeonValidationIssue(DungeonValidationIssue.Severity.ERROR, id, rule, message));
    }

    private static void warning(Identifier id, String rule, String message, List<DungeonValidationIssue> issues) {
        issues.add(new DungeonValidationIssue(DungeonValidationIssue.Severity.WARNING, id, rule, message));
    }
}
