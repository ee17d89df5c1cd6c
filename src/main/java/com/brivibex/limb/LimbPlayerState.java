/*
 * Stores players' limb states as level saved data keyed by UUID, fetched or created through get.
 * Callers mutate returned states in place and must call markChanged so the data is written. Clean
 * states are left out when saving, so fully healed players disappear from the file. A schema
 * version is saved too, defaulting to the current one when missing.
 */
package com.brivibex.limb;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class LimbPlayerState extends SavedData {
    public static final Identifier STATE_ID = Identifier.fromNamespaceAndPath("brivibex", "limbs");
    public static final int CURRENT_SCHEMA_VERSION = 1;

    /**
     * Both fields are optional, so an empty tag decodes to the current schema with no players.
     */
    public static final Codec<LimbPlayerState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.INT.optionalFieldOf("schema_version", CURRENT_SCHEMA_VERSION).forGetter(LimbPlayerState::schemaVersion),
        PlayerRecord.CODEC.listOf().optionalFieldOf("players", List.of()).forGetter(LimbPlayerState::playersForCodec)
    ).apply(instance, LimbPlayerState::new));

    public static final SavedDataType<LimbPlayerState> TYPE = new SavedDataType<>(
        STATE_ID,
        LimbPlayerState::new,
        CODEC,
        DataFixTypes.SAVED_DATA_COMMAND_STORAGE
    );

    private int schemaVersion;
    /**
     * Insertion order is kept, so players are written in the order they were first tracked.
     */
    private final Map<UUID, LimbHealthState> players;

    public LimbPlayerState() {
        this(CURRENT_SCHEMA_VERSION, List.of());
    }

    private LimbPlayerState(int schemaVersion, List<PlayerRecord> records) {
        this.schemaVersion = schemaVersion;
        this.players = new LinkedHashMap<>();
        for (PlayerRecord record : records) {
            players.put(record.uuid(), record.state());
        }
    }

    public static LimbPlayerState get(ServerLevel world) {
        return world.getDataStorage().computeIfAbsent(TYPE);
    }

    public int schemaVersion() {
        return schemaVersion;
    }

    /**
     * Only creating an entry marks the data dirty; later changes to the returned state need
     * markChanged.
     */
    public LimbHealthState stateFor(UUID playerUuid) {
        return players.computeIfAbsent(playerUuid, ignored -> {
            setDirty();
            return new LimbHealthState();
        });
    }

    public void reset(UUID playerUuid) {
        players.remove(playerUuid);
        setDirty();
    }

    public void markChanged() {
        setDirty();
    }

    /**
     * States that are clean are filtered out, so saving never writes entries with nothing to
     * restore.
     */
    private List<PlayerRecord> playersForCodec() {
        return players.entrySet().stream()
            .filter(entry -> !entry.getValue().isClean())
            .map(entry -> new PlayerRecord(entry.getKey(), entry.getValue()))
            .toList();
    }

    private record PlayerRecord(UUID uuid, LimbHealthState state) {
        /**
         * UUIDs are stored in their standard string form and parsed back with UUID.fromString.
         */
        private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

        private static final Codec<PlayerRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUID_CODEC.fieldOf("uuid").forGetter(PlayerRecord::uuid),
            LimbHealthState.CODEC.fieldOf("state").forGetter(PlayerRecord::state)
        ).apply(instance, PlayerRecord::new));
    }
}
