/*
 * An immutable encounter definition decoded from datapack JSON. It sets an activation range, a cap
 * on living mobs, ordered waves of weighted entity entries, a reward table and a cooldown. The
 * codecs fill defaults for missing optional fields and reject numbers outside their ranges. Any
 * decoded instance therefore has activation_range 1 to 128 and maximum_alive 1 to 256. The compact
 * constructors copy the wave and entry lists, so later changes to the source lists do not reach a
 * definition.
 */
package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

public record DungeonEncounterDefinition(
    int schemaVersion,
    Identifier id,
    int activationRange,
    int maximumAlive,
    List<Wave> waves,
    Identifier rewardTable,
    long cooldownTicks
) {
    /**
     * This is the value a missing schema_version decodes to; the codec accepts any int for that
     * field.
     */
    public static final int CURRENT_SCHEMA_VERSION = 1;

    /**
     * Only id, waves and reward_table are required. Missing fields default to activation_range 12,
     * maximum_alive 8 and cooldown_ticks 24000. cooldown_ticks is a plain LONG with no range, so
     * zero and negative values decode.
     */
    public static final Codec<DungeonEncounterDefinition> CODEC = RecordCodecBuilder.create(
        instance ->
            instance
                .group(
                    Codec.INT
                        .optionalFieldOf(
                            "schema_version",
                            CURRENT_SCHEMA_VERSION
                        )
                        .forGetter(DungeonEncounterDefinition::schemaVersion),
                    Identifier.CODEC
                        .fieldOf("id")
                        .forGetter(DungeonEncounterDefinition::id),
                    Codec.intRange(1, 128)
                        .optionalFieldOf("activation_range", 12)
                        .forGetter(DungeonEncounterDefinition::activationRange),
                    Codec.intRange(1, 256)
                        .optionalFieldOf("maximum_alive", 8)
                        .forGetter(DungeonEncounterDefinition::maximumAlive),
                    Wave.CODEC
                        .listOf()
                        .fieldOf("waves")
                        .forGetter(DungeonEncounterDefinition::waves),
                    Identifier.CODEC
                        .fieldOf("reward_table")
                        .forGetter(DungeonEncounterDefinition::rewardTable),
                    Codec.LONG
                        .optionalFieldOf("cooldown_ticks", 24_000L)
                        .forGetter(DungeonEncounterDefinition::cooldownTicks)
                )
                .apply(instance, DungeonEncounterDefinition::new)
    );

    /**
     * List.copyOf takes a fixed copy and throws on null elements.
     */
    public DungeonEncounterDefinition {
        waves = List.copyOf(waves);
    }

    /**
     * One wave's entries in file order; the codec also accepts an empty list.
     */
    public record Wave(List<Entry> entries) {
        public static final Codec<Wave> CODEC = RecordCodecBuilder.create(
            instance ->
                instance
                    .group(
                        Entry.CODEC
                            .listOf()
                            .fieldOf("entries")
                            .forGetter(Wave::entries)
                    )
                    .apply(instance, Wave::new)
        );

        public Wave {
            entries = List.copyOf(entries);
        }
    }

    /**
     * base_count and count_per_player each allow 0 to 256 and default to 1 and 0. weight allows 1
     * to 10000 and defaults to 1, so no entry decodes with zero weight.
     */
    public record Entry(
        Identifier entity,
        int baseCount,
        int countPerPlayer,
        int weight
    ) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(
            instance ->
                instance
                    .group(
                        Identifier.CODEC
                            .fieldOf("entity")
                            .forGetter(Entry::entity),
                        Codec.intRange(0, 256)
                            .optionalFieldOf("base_count", 1)
                            .forGetter(Entry::baseCount),
                        Codec.intRange(0, 256)
                            .optionalFieldOf("count_per_player", 0)
                            .forGetter(Entry::countPerPlayer),
                        Codec.intRange(1, 10_000)
                            .optionalFieldOf("weight", 1)
                            .forGetter(Entry::weight)
                    )
                    .apply(instance, Entry::new)
        );
    }
}
