package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

/**
 * The stages of one dungeon instance, from generation to the gate's cooldown.
 */
public enum DungeonLifecycle {
    PREPARING,
    READY,
    ACTIVE,
    BOSS_ACTIVE,
    COMPLETED,
    ABANDONED,
    CLEANING,
    COOLDOWN;

    /**
     * Reads and writes the lowercase name, for example "boss_active". An unknown name fails
     * decoding.
     */
    public static final Codec<DungeonLifecycle> CODEC = Codec.STRING.comapFlatMap(
            DungeonLifecycle::byName,
            lifecycle -> lifecycle.name().toLowerCase(Locale.ROOT)
    );

    /**
     * True once the run is over and is being torn down: encounters, puzzles and the boss stop
     * reacting. COMPLETED is not terminal, because its reward chests and exit stay usable.
     */
    public boolean terminal() {
        return this == ABANDONED || this == CLEANING || this == COOLDOWN;
    }

    /**
     * Anyone may enter through the gate while the dungeon is READY or ACTIVE. BOSS_ACTIVE only
     * readmits participants, which DungeonService.allowsGateEntry checks.
     */
    public boolean allowsEntry() {
        return this == READY || this == ACTIVE;
    }

    private static DataResult<DungeonLifecycle> byName(String name) {
        for (DungeonLifecycle lifecycle : values()) {
            if (lifecycle.name().toLowerCase(Locale.ROOT).equals(name)) {
                return DataResult.success(lifecycle);
            }
        }
        return DataResult.error(() -> "unknown dungeon lifecycle '" + name + "'");
    }
}
