/*
 * Stores, for each level, the block position of each waypoint's statue base, keyed by waypoint
 * name and saved through the level's data storage. Instances come from get, which creates an empty
 * state on first use; each call that changes the map marks the data dirty so it is written at the
 * next save. The codec writes a schema version and the name-to-position map, and both fields are
 * optional when reading; callers compare the stored version with CURRENT_SCHEMA_VERSION and can
 * wipe outdated placements through resetForCurrentSchema.
 */
package com.brivibex.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persists statue-base placements per waypoint.
 */
public class WaypointStatuePlacementState extends SavedData {
    public static final Identifier STATE_ID = Identifier.fromNamespaceAndPath("brivibex", "waypoint_statues");
    public static final int CURRENT_SCHEMA_VERSION = 2;

    public static final Codec<WaypointStatuePlacementState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.INT.optionalFieldOf("schema_version", CURRENT_SCHEMA_VERSION).forGetter(WaypointStatuePlacementState::schemaVersion),
        Codec.unboundedMap(Codec.STRING, BlockPos.CODEC)
            .optionalFieldOf("placements", Map.of())
            .forGetter(WaypointStatuePlacementState::placementsForCodec)
    ).apply(instance, WaypointStatuePlacementState::new));

    public static final SavedDataType<WaypointStatuePlacementState> TYPE = new SavedDataType<>(
        STATE_ID,
        WaypointStatuePlacementState::new,
        CODEC,
        DataFixTypes.SAVED_DATA_COMMAND_STORAGE
    );

    private int schemaVersion;
    private final Map<String, BlockPos> placementsByWaypointName;

    public WaypointStatuePlacementState() {
        this(CURRENT_SCHEMA_VERSION, Map.of());
    }

    private WaypointStatuePlacementState(int schemaVersion, Map<String, BlockPos> placements) {
        this.schemaVersion = schemaVersion;
        // Copied into a HashMap so setPlacement and clearPlacement can change it even when the
        // given map, such as Map.of(), is immutable.
        this.placementsByWaypointName = new HashMap<>(placements);
    }

    public static WaypointStatuePlacementState get(ServerLevel world) {
        return world.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isSchemaCurrent() {
        return schemaVersion == CURRENT_SCHEMA_VERSION;
    }

    public void resetForCurrentSchema() {
        this.schemaVersion = CURRENT_SCHEMA_VERSION;
        this.placementsByWaypointName.clear();
        this.setDirty();
    }

    public Optional<BlockPos> getPlacement(String waypointName) {
        return Optional.ofNullable(placementsByWaypointName.get(waypointName));
    }

    public void setPlacement(String waypointName, BlockPos position) {
        // immutable() stops a caller's mutable position from changing the stored value later.
        placementsByWaypointName.put(waypointName, position.immutable());
        this.setDirty();
    }

    public void clearPlacement(String waypointName) {
        // Marks dirty only when a placement was actually removed.
        if (placementsByWaypointName.remove(waypointName) != null) {
            this.setDirty();
        }
    }

    int schemaVersion() {
        return schemaVersion;
    }

    Map<String, BlockPos> placementsForCodec() {
        // Hands the codec an immutable snapshot rather than the live map.
        return Map.copyOf(placementsByWaypointName);
    }
}
