/*
 * Describes one room that a layout may use: its template, role, bounds, connection sockets,
 * selection weight, allowed quarter-turn rotations, depth window, copy limit and tags. CODEC reads
 * these from data and fills in defaults for the optional fields. The compact constructor runs for
 * codec-built and directly built records alike, so every instance holds unmodifiable lists and
 * rotations in 0..3 without repeats.
 */
package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

public record DungeonRoomDefinition(
        int schemaVersion,
        Identifier id,
        Identifier template,
        DungeonRoomRole role,
        IntBox bounds,
        List<RoomSocket> sockets,
        int weight,
        List<Integer> rotations,
        int minimumDepth,
        int maximumDepth,
        int maximumCopies,
        List<String> tags
) {
    /**
     * Used as the value when schema_version is absent; the record keeps whatever number was read.
     */
    public static final int CURRENT_SCHEMA_VERSION = 1;

    /**
     * Optional fields fall back to weight 1, rotations [0], depth window 0..1000, 1000 copies and
     * no tags. The ranges are enforced while decoding, so a weight of 0 or a negative depth fails
     * to parse. Rotations accept any int because the constructor folds them.
     */
    public static final Codec<DungeonRoomDefinition> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.optionalFieldOf(
                            "schema_version",
                            CURRENT_SCHEMA_VERSION
                    ).forGetter(DungeonRoomDefinition::schemaVersion),
                    Identifier.CODEC.fieldOf("id")
                            .forGetter(DungeonRoomDefinition::id),
                    Identifier.CODEC.fieldOf("template")
                            .forGetter(DungeonRoomDefinition::template),
                    DungeonRoomRole.CODEC.fieldOf("role")
                            .forGetter(DungeonRoomDefinition::role),
                    IntBox.CODEC.fieldOf("bounds")
                            .forGetter(DungeonRoomDefinition::bounds),
                    RoomSocket.CODEC.listOf()
                            .fieldOf("sockets")
                            .forGetter(DungeonRoomDefinition::sockets),
                    Codec.intRange(1, 10_000)
                            .optionalFieldOf("weight", 1)
                            .forGetter(DungeonRoomDefinition::weight),
                    Codec.INT.listOf()
                            .optionalFieldOf("rotations", List.of(0))
                            .forGetter(DungeonRoomDefinition::rotations),
                    Codec.intRange(0, 1_000)
                            .optionalFieldOf("minimum_depth", 0)
                            .forGetter(DungeonRoomDefinition::minimumDepth),
                    Codec.intRange(0, 1_000)
                            .optionalFieldOf("maximum_depth", 1_000)
                            .forGetter(DungeonRoomDefinition::maximumDepth),
                    Codec.intRange(1, 1_000)
                            .optionalFieldOf("maximum_copies", 1_000)
                            .forGetter(DungeonRoomDefinition::maximumCopies),
                    Codec.STRING.listOf()
                            .optionalFieldOf("tags", List.of())
                            .forGetter(DungeonRoomDefinition::tags)
            ).apply(instance, DungeonRoomDefinition::new)
    );

    public DungeonRoomDefinition {
        // List.copyOf detaches the record from the caller's list and rejects null elements.
        sockets = List.copyOf(sockets);
        // Rotations are quarter turns: floorMod folds -1 to 3 and 4 to 0, and distinct drops
        // repeats in first-seen order, so [0, 4, -1] becomes [0, 3]. An empty list stays empty.
        rotations = rotations.stream()
                .map(value -> Math.floorMod(value, 4))
                .distinct()
                .toList();
        tags = List.copyOf(tags);
    }
}
