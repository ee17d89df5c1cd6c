/*
 * Keeps the table of dungeon instances keyed by instance id and persists it as saved data through
 * CODEC and TYPE. get fetches the state from a level's data storage, creating it if absent. create
 * picks a plot index not held by any non-COOLDOWN instance and registers a new PREPARING instance;
 * update replaces an entry and remove drops one. Every mutating path calls setDirty so the storage
 * writes the change on its next save.
 */
package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Dungeon instances for the whole world, saved under "brivibex:dungeons". The LinkedHashMap
 * keeps creation order, so `instances()`, `activeAtGate` and the saved list all see instances in
 * that order.
 */
public final class DungeonState extends SavedData {
    public static final Identifier STATE_ID = Identifier.fromNamespaceAndPath(
            "brivibex",
            "dungeons"
    );

    public static final int CURRENT_SCHEMA_VERSION = 1;

    /**
     * A missing schema_version reads as the current version and a missing instances list as empty.
     * On save, instances are written in map order.
     */
    public static final Codec<DungeonState> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.optionalFieldOf(
                            "schema_version",
                            CURRENT_SCHEMA_VERSION
                    ).forGetter(DungeonState::schemaVersion),
                    DungeonInstance.CODEC.listOf()
                            .optionalFieldOf("instances", List.of())
                            .forGetter(DungeonState::instancesForCodec)
            ).apply(instance, DungeonState::new)
    );

    /**
     * Pairs the id with the no-arg constructor for a fresh state and with CODEC for loading and
     * saving, under the command-storage data-fix type.
     */
    public static final SavedDataType<DungeonState> TYPE = new SavedDataType<>(
            STATE_ID,
            DungeonState::new,
            CODEC,
            DataFixTypes.SAVED_DATA_COMMAND_STORAGE
    );

    /**
     * Set only at construction and written back as read.
     */
    private int schemaVersion;
    private final Map<UUID, DungeonInstance> instances = new LinkedHashMap<>();

    public DungeonState() {
        this(CURRENT_SCHEMA_VERSION, List.of());
    }

    /**
     * Entries are put in list order. With a duplicate id, the later instance wins but sits in the
     * earlier one's position, because re-putting a key leaves a LinkedHashMap's order unchanged.
     */
    private DungeonState(int schemaVersion, List<DungeonInstance> values) {
        this.schemaVersion = schemaVersion;
        values.forEach(value -> instances.put(value.id(), value));
    }

    /**
     * Each level has its own data storage, so calling this with a level other than the overworld
     * yields a separate table.
     */
    public static DungeonState get(ServerLevel overworld) {
        return overworld.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Returns a snapshot: later create, update or remove calls do not change the returned list.
     */
    public List<DungeonInstance> instances() {
        return List.copyOf(instances.values());
    }

    public Optional<DungeonInstance> instance(UUID id) {
        return Optional.ofNullable(instances.get(id));
    }

    /**
     * Returns the first instance, in creation order, that uses this gate and is not in COOLDOWN.
     * Every other lifecycle, PREPARING included, counts as active.
     */
    public Optional<DungeonInstance> activeAtGate(UUID gateId) {
        return instances.values().stream()
                .filter(instance -> instance.gateId().equals(gateId))
                .filter(instance -> instance.lifecycle()
                        != DungeonLifecycle.COOLDOWN)
                .findFirst();
    }

    public DungeonInstance create(
            Identifier type,
            UUID gateId,
            BlockPos gatePosition,
            String houseId,
            long seed,
            long tick
    ) {
        // Plots held by COOLDOWN instances count as free, so a new instance can take a cooling
        // instance's plot while the old entry is still in the map.
        Set<Integer> occupied = instances.values().stream()
                .filter(instance -> instance.lifecycle()
                        != DungeonLifecycle.COOLDOWN)
                .map(DungeonInstance::plotIndex)
                .collect(Collectors.toSet());

        int plot = DungeonPlotAllocator.allocate(occupied);

        // The id is random, so two calls for the same gate create two entries. While neither is in
        // COOLDOWN, activeAtGate returns the older one.
        DungeonInstance value = new DungeonInstance(
                UUID.randomUUID(),
                type,
                gateId,
                gatePosition,
                houseId,
                plot,
                seed,
                DungeonLifecycle.PREPARING,
                DungeonProgress.EMPTY,
                List.of(),
                tick,
                tick,
                0,
                ""
        );

        instances.put(value.id(), value);
        setDirty();

        return value;
    }

    /**
     * Inserts or replaces by id. A replaced entry keeps its original position in the order.
     */
    public void update(DungeonInstance value) {
        instances.put(value.id(), value);
        setDirty();
    }

    /**
     * An unknown id returns false and leaves the state clean.
     */
    public boolean remove(UUID id) {
        if (instances.remove(id) == null) {
            return false;
        }

        setDirty();
        return true;
    }

    public int schemaVersion() {
        return schemaVersion;
    }

    /**
     * Gives the codec getter a mutable copy of the values.
     */
    private List<DungeonInstance> instancesForCodec() {
        return new ArrayList<>(instances.values());
    }
}
