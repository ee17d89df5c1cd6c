/*
 * Keeps the dungeon types, rooms, encounters and gateways loaded from datapacks as one immutable
 * snapshot. It is rebuilt when the server starts and after each successful datapack reload. reload
 * decodes every JSON file in four directories with their codecs, validates the assembled snapshot
 * and then publishes it and its report through volatile fields. Because the snapshot is a single
 * reference, readers get either the old or the new maps, never a mix. A file that fails to read or
 * decode is logged and skipped, and the other files still load.
 */
package com.brivibex.dungeon;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public final class DungeonCatalog {
    /**
     * Starts empty, so lookups made before the first load find nothing instead of hitting null.
     */
    private static volatile Snapshot snapshot = Snapshot.EMPTY;
    private static volatile DungeonValidationReport report =
        new DungeonValidationReport(List.of());
    /**
     * Read and written only inside synchronized register, which keeps the two listeners from being
     * added twice.
     */
    private static boolean registered;

    private DungeonCatalog() {}

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        ServerLifecycleEvents.SERVER_STARTED.register(server ->
            reload(server.getResourceManager())
        );
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register(
            (server, resources, success) -> {
                // After a failed reload, the previous snapshot and report stay in place.
                if (success) reload(resources);
            }
        );
    }

    /**
     * Synchronized, so two reloads cannot interleave their loading and publishing.
     */
    public static synchronized void reload(ResourceManager resources) {
        Map<Identifier, DungeonRoomDefinition> rooms = load(
            resources,
            "dungeon_room",
            DungeonRoomDefinition.CODEC
        );
        Map<Identifier, DungeonEncounterDefinition> encounters = load(
            resources,
            "dungeon_encounter",
            DungeonEncounterDefinition.CODEC
        );
        Map<Identifier, DungeonTypeDefinition> types = load(
            resources,
            "dungeon_type",
            DungeonTypeDefinition.CODEC
        );
        Map<Identifier, DungeonGatewayDefinition> gateways = load(
            resources,
            "dungeon_gateway",
            DungeonGatewayDefinition.CODEC
        );

        Snapshot loaded = new Snapshot(types, rooms, encounters, gateways);
        // Validation errors are counted and printed, but the snapshot is published whatever the
        // error count.
        DungeonValidationReport loadedReport = DungeonValidator.validate(
            loaded
        );
        // The snapshot is assigned before the report, so a reader may briefly pair the new
        // snapshot with the old report.
        snapshot = loaded;
        report = loadedReport;
        System.out.println(
            "BriviBex: loaded dungeon framework: " +
                types.size() +
                " types, " +
                rooms.size() +
                " rooms, " +
                encounters.size() +
                " encounters, " +
                gateways.size() +
                " gateways; " +
                loadedReport.errorCount() +
                " validation error(s)"
        );
        loadedReport.issues().forEach(issue ->
            System.err.println("BriviBex dungeon: " + issue)
        );
    }

    public static Snapshot snapshot() {
        return snapshot;
    }

    public static DungeonValidationReport validationReport() {
        return report;
    }

    /**
     * Empty when the current snapshot has no type with that id.
     */
    public static Optional<DungeonTypeDefinition> type(Identifier id) {
        return Optional.ofNullable(snapshot.types().get(id));
    }

    /**
     * Lists the .json resources under the directory in every namespace and sorts them by resource
     * id, so files load in a fixed order. Each file is parsed and decoded on its own. A JSON,
     * codec or I/O failure only skips that file, and codec failures carry the resource id in the
     * message.
     */
    private static <T> Map<Identifier, T> load(
        ResourceManager resources,
        String directory,
        Codec<T> codec
    ) {
        Map<Identifier, T> loaded = new LinkedHashMap<>();
        resources
            .listResources(directory, id -> id.getPath().endsWith(".json"))
            .entrySet()
            .stream()
            .sorted(Map.Entry.comparingByKey())
            .forEach(entry -> {
                Identifier resource = entry.getKey();
                Identifier logical = logicalId(resource, directory);
                try (
                    InputStreamReader reader = new InputStreamReader(
                        entry.getValue().open(),
                        StandardCharsets.UTF_8
                    )
                ) {
                    JsonElement json = JsonParser.parseReader(reader);
                    T value = codec
                        .parse(JsonOps.INSTANCE, json)
                        .getOrThrow(message ->
                            new IllegalArgumentException(
                                resource + ": " + message
                            )
                        );
                    if (loaded.put(logical, value) != null) {
                        System.err.println(
                            "BriviBex dungeon: duplicate " +
                                directory +
                                " id " +
                                logical +
                                "; later resource wins"
                        );
                    }
                } catch (RuntimeException | IOException exception) {
                    System.err.println(
                        "BriviBex dungeon: failed to load " +
                            resource +
                            ": " +
                            exception.getMessage()
                    );
                }
            });
        // Map.copyOf makes the result unmodifiable and drops the sorted insertion order, since its
        // iteration order is unspecified.
        return Map.copyOf(loaded);
    }

    /**
     * Strips the directory prefix and the .json suffix. For example,
     * brivibex:dungeon_room/crypt/hall.json becomes brivibex:crypt/hall.
     */
    private static Identifier logicalId(
        Identifier resource,
        String directory
    ) {
        String path = resource.getPath();
        String prefix = directory + "/";
        // Relies on the listing: every path starts with the directory and a slash and ends with
        // .json, so both cuts are in range.
        String value = path.substring(
            prefix.length(),
            path.length() - ".json".length()
        );
        return Identifier.fromNamespaceAndPath(resource.getNamespace(), value);
    }

    public record Snapshot(
        Map<Identifier, DungeonTypeDefinition> types,
        Map<Identifier, DungeonRoomDefinition> rooms,
        Map<Identifier, DungeonEncounterDefinition> encounters,
        Map<Identifier, DungeonGatewayDefinition> gateways
    ) {
        public static final Snapshot EMPTY = new Snapshot(
            Map.of(),
            Map.of(),
            Map.of(),
            Map.of()
        );

        /**
         * Each map is copied again, so the snapshot cannot change through maps the caller still
         * holds, and Map.copyOf rejects null keys and values.
         */
        public Snapshot {
            types = Map.copyOf(types);
            rooms = Map.copyOf(rooms);
            encounters = Map.copyOf(encounters);
            gateways = Map.copyOf(gateways);
        }
    }
}
