/*
 * Per-level saved data that records a set of processed region keys, saved as a list of longs under
 * processed_regions. get loads it from the level's data storage or creates it empty. mark adds a
 * key and flags the data for saving only when the key is new. This lets a caller claim a region
 * exactly once, even across restarts.
 */
package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class DungeonGatewayState extends SavedData {
    private static final Identifier ID = Identifier.fromNamespaceAndPath(
        "brivibex",
        "dungeon_gateways"
    );
    private static final Codec<DungeonGatewayState> CODEC =
        RecordCodecBuilder.create(instance ->
            instance
                .group(
                    Codec.LONG.listOf()
                        .optionalFieldOf("processed_regions", List.of())
                        .forGetter(DungeonGatewayState::values)
                )
                .apply(instance, DungeonGatewayState::new)
        );
    /**
     * Binds the storage id to the empty constructor for new data and to the codec for data that
     * already exists.
     */
    private static final SavedDataType<DungeonGatewayState> TYPE =
        new SavedDataType<>(
            ID,
            DungeonGatewayState::new,
            CODEC,
            DataFixTypes.SAVED_DATA_COMMAND_STORAGE
        );
    private final Set<Long> processed = new HashSet<>();

    public DungeonGatewayState() {}

    private DungeonGatewayState(List<Long> values) {
        processed.addAll(values);
    }

    public static DungeonGatewayState get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Returns true only the first time a key is added. A repeated key returns false and leaves the
     * dirty flag untouched.
     */
    public boolean mark(long region) {
        if (!processed.add(region)) return false;
        setDirty();
        return true;
    }

    /**
     * The list follows HashSet order, so saved key order is unspecified; loading puts the keys
     * back into a set anyway.
     */
    private List<Long> values() {
        return List.copyOf(processed);
    }
}
