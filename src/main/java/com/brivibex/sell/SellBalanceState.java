/*
 * Persists, per player UUID, the micro-stag remainder left after a sale paid out whole coins, as
 * world saved data encoded through CODEC. get fetches or creates the shared instance from the
 * level's data storage. remainder reads a value and returns 0 for unknown players. setRemainder
 * normalizes the value, stores it and marks the data dirty so the game writes it out. Both loading
 * and setting reduce stored values to less than one stag.
 */
package com.brivibex.sell;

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

/**
 * Durable sub-coin payout remainders. Whole Silver Stags are issued
 * immediately; only dust below the smallest coin persists.
 */
public final class SellBalanceState extends SavedData {
    private static final int CURRENT_SCHEMA_VERSION = 1;
    /**
     * UUIDs are stored in their standard string form.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
    private static final Identifier ID = Identifier.fromNamespaceAndPath("brivibex", "sell_balances");
    private static final Codec<PlayerBalance> PLAYER_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUID_CODEC.fieldOf("uuid").forGetter(PlayerBalance::uuid),
            Codec.LONG.optionalFieldOf("remainder_micro_stags", 0L).forGetter(PlayerBalance::remainderMicroStags)
    ).apply(instance, PlayerBalance::new));

    /**
     * Missing fields default to the current schema version and an empty player list, so a file
     * lacking them still decodes.
     */
    public static final Codec<SellBalanceState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("schema_version", CURRENT_SCHEMA_VERSION).forGetter(state -> state.schemaVersion),
            PLAYER_CODEC.listOf().optionalFieldOf("players", List.of()).forGetter(SellBalanceState::balancesForCodec)
    ).apply(instance, SellBalanceState::new));

    public static final SavedDataType<SellBalanceState> TYPE = new SavedDataType<>(
            ID, SellBalanceState::new, CODEC, DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

    private int schemaVersion;
    /**
     * Insertion order is kept so that balancesForCodec writes players in a stable order.
     */
    private final Map<UUID, Long> balances = new LinkedHashMap<>();

    public SellBalanceState() { this(CURRENT_SCHEMA_VERSION, List.of()); }

    private SellBalanceState(int schemaVersion, List<PlayerBalance> balances) {
        this.schemaVersion = schemaVersion;
        // Non-positive values are dropped; larger ones keep only their sub-stag part.
        for (PlayerBalance balance : balances)
            if (balance.remainderMicroStags() > 0)
                this.balances.put(balance.uuid(), balance.remainderMicroStags() % SellValue.MICRO_STAGS_PER_STAG);
    }

    public static SellBalanceState get(ServerLevel world) {
        return world.getDataStorage().computeIfAbsent(TYPE);
    }

    public long remainder(UUID playerUuid) { return balances.getOrDefault(playerUuid, 0L); }

    public void setRemainder(UUID playerUuid, long remainderMicroStags) {
        // floorMod keeps the result in 0..999_999 even for negative input. For example, -1 becomes
        // 999_999 and 2_300_000 becomes 300_000.
        long normalized = Math.floorMod(remainderMicroStags, SellValue.MICRO_STAGS_PER_STAG);
        // Zero remainders are removed instead of stored, so only players with leftover dust appear
        // in the saved list.
        if (normalized == 0) balances.remove(playerUuid);
        else balances.put(playerUuid, normalized);
        setDirty();
    }

    private List<PlayerBalance> balancesForCodec() {
        return balances.entrySet().stream()
                .map(entry -> new PlayerBalance(entry.getKey(), entry.getValue()))
                .toList();
    }

    private record PlayerBalance(UUID uuid, long remainderMicroStags) {}
}
