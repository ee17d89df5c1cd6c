/*
 * Describes one dungeon type read from data: its room pool, room-count and depth bounds, vertical
 * and puzzle room minimums, key count, socket connector rules, encounter pool, boss, reward table,
 * gate cooldown and generation limits. CODEC decodes it, range-checking single integer fields and
 * filling defaults for optional ones. The compact constructor then replaces the lists and map with
 * unmodifiable copies. connects answers whether two socket types may meet.
 */
package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;

public record DungeonTypeDefinition(
        int schemaVersion,
        Identifier id,
        List<Identifier> rooms,
        int minimumRooms,
        int maximumRooms,
        int minimumBossDepth,
        int minimumVerticalRooms,
        int minimumPuzzleRooms,
        int requiredKeys,
        Map<String, List<String>> connectorRules,
        List<Identifier> encounterPool,
        Identifier bossEntity,
        Identifier rewardTable,
        long gateCooldownTicks,
        DungeonGenerationLimits limits
) {
    /**
     * Used as the decoded default when schema_version is absent; DungeonValidator compares every
     * definition's version against the literal 1.
     */
    public static final int CURRENT_SCHEMA_VERSION = 1;

    /**
     * Maps a socket type to the socket types it may join; both sides are plain strings matched
     * exactly.
     */
    private static final Codec<Map<String, List<String>>> CONNECTOR_RULES =
            Codec.unboundedMap(Codec.STRING, Codec.STRING.listOf());

    /**
     * intRange rejects out-of-range values while decoding, but cross-field rules such as
     * minimum_rooms not exceeding maximum_rooms are left to DungeonValidator.validateType. Absent
     * optional fields become 0 vertical and 0 puzzle rooms, 2 keys, an empty encounter pool, a
     * 36000-tick cooldown and DungeonGenerationLimits.DEFAULT.
     */
    public static final Codec<DungeonTypeDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("schema_version", CURRENT_SCHEMA_VERSION).forGetter(DungeonTypeDefinition::schemaVersion),
            Identifier.CODEC.fieldOf("id").forGetter(DungeonTypeDefinition::id),
            Identifier.CODEC.listOf().fieldOf("rooms").forGetter(DungeonTypeDefinition::rooms),
            Codec.intRange(2, 1_000).fieldOf("minimum_rooms").forGetter(DungeonTypeDefinition::minimumRooms),
            Codec.intRange(2, 1_000).fieldOf("maximum_rooms").forGetter(DungeonTypeDefinition::maximumRooms),
            Codec.intRange(1, 1_000).fieldOf("minimum_boss_depth").forGetter(DungeonTypeDefinition::minimumBossDepth),
            Codec.intRange(0, 1_000).optionalFieldOf("minimum_vertical_rooms", 0)
                    .forGetter(DungeonTypeDefinition::minimumVerticalRooms),
            Codec.intRange(0, 1_000).optionalFieldOf("minimum_puzzle_rooms", 0)
                    .forGetter(DungeonTypeDefinition::minimumPuzzleRooms),
            Codec.intRange(2, 64).optionalFieldOf("required_keys", 2)
                    .forGetter(DungeonTypeDefinition::requiredKeys),
            CONNECTOR_RULES.fieldOf("connector_rules").forGetter(DungeonTypeDefinition::connectorRules),
            Identifier.CODEC.listOf().optionalFieldOf("encounter_pool", List.of())
                    .forGetter(DungeonTypeDefinition::encounterPool),
            Identifier.CODEC.fieldOf("boss_entity").forGetter(DungeonTypeDefinition::bossEntity),
            Identifier.CODEC.fieldOf("reward_table").forGetter(DungeonTypeDefinition::rewardTable),
            Codec.LONG.optionalFieldOf("gate_cooldown_ticks", 36_000L)
                    .forGetter(DungeonTypeDefinition::gateCooldownTicks),
            DungeonGenerationLimits.CODEC.optionalFieldOf("generation_limits", DungeonGenerationLimits.DEFAULT)
                    .forGetter(DungeonTypeDefinition::limits)
    ).apply(instance, DungeonTypeDefinition::new));

    /**
     * List.copyOf and Collectors.toUnmodifiableMap reject null elements, keys and values with
     * NullPointerException, and a null collection argument fails the same way.
     */
    public DungeonTypeDefinition {
        rooms = List.copyOf(rooms);
        connectorRules = connectorRules.entrySet().stream().collect(Collectors.toUnmodifiableMap(
                Map.Entry::getKey,
                entry -> List.copyOf(entry.getValue())
        ));
        encounterPool = List.copyOf(encounterPool);
    }

    /**
     * Identical types always connect, and a rule in either direction is enough; with rules
     * {"door": ["hall"]}, connects("hall", "door") is true through the second lookup.
     */
    public boolean connects(String first, String second) {
        return first.equals(second)
                || connectorRules.getOrDefault(first, List.of()).contains(second)
                || connectorRules.getOrDefault(second, List.of()).contains(first);
    }
}
