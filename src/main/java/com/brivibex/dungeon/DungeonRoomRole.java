package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

/**
 * What a room is for. The generator places one ENTRANCE at depth 0 and one BOSS at the end of the
 * main path; CAP rooms only close sockets left open, and ENCOUNTER and PUZZLE rooms get their
 * controllers from DungeonTemplatePlacer.
 */
public enum DungeonRoomRole {
    ENTRANCE,
    ENCOUNTER,
    PUZZLE,
    BOSS,
    CAP;

    /**
     * Reads and writes the lowercase name, for example "entrance". An unknown name fails decoding.
     */
    public static final Codec<DungeonRoomRole> CODEC = Codec.STRING.comapFlatMap(
            DungeonRoomRole::byName,
            role -> role.name().toLowerCase(Locale.ROOT)
    );

    private static DataResult<DungeonRoomRole> byName(String name) {
        for (DungeonRoomRole role : values()) {
            if (role.name().toLowerCase(Locale.ROOT).equals(name)) {
                return DataResult.success(role);
            }
        }
        return DataResult.error(() -> "unknown room role '" + name + "'");
    }
}
