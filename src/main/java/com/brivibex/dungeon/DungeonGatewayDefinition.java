/*
 * An immutable gateway definition decoded from datapack JSON. It ties a dungeon type to a gate
 * template and to the templates for its satellite key sites. It also holds key site count,
 * satellite distance limits, spacing and separation, an enabled flag and excluded biomes and biome
 * tags. The codec applies ranges and defaults. A gateway is disabled unless the file sets enabled
 * to true.
 */
package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

/** Datapack-defined dungeon gateway and its satellite key sites. */
public record DungeonGatewayDefinition(
    int schemaVersion,
    Identifier id,
    Identifier dungeonType,
    Identifier gateTemplate,
    List<Identifier> keySiteTemplates,
    int keySiteCount,
    int minimumSatelliteDistance,
    int maximumSatelliteDistance,
    int spacing,
    int separation,
    boolean enabled,
    List<Identifier> excludedBiomes,
    List<Identifier> excludedBiomeTags
) {
    public static final int CURRENT_SCHEMA_VERSION = 1;

    /**
     * Required fields are id, dungeon_type, gate_template and key_site_templates. key_site_count
     * allows 2 to 64 and defaults to 2. The minimum and maximum satellite distances each allow 16
     * to 4096, defaulting to 96 and 256. spacing allows 1 to 4096 and defaults to 48; separation
     * allows 1 to 4095 and defaults to 16. Each range is checked on its own, and no field is
     * compared with another here.
     */
    public static final Codec<DungeonGatewayDefinition> CODEC =
        RecordCodecBuilder.create(instance ->
            instance
                .group(
                Codec.INT
                    .optionalFieldOf("schema_version", CURRENT_SCHEMA_VERSION)
                    .forGetter(DungeonGatewayDefinition::schemaVersion),
                Identifier.CODEC.fieldOf("id")
                    .forGetter(DungeonGatewayDefinition::id),
                Identifier.CODEC.fieldOf("dungeon_type")
                    .forGetter(DungeonGatewayDefinition::dungeonType),
                Identifier.CODEC.fieldOf("gate_template")
                    .forGetter(DungeonGatewayDefinition::gateTemplate),
                Identifier.CODEC.listOf()
                    .fieldOf("key_site_templates")
                    .forGetter(DungeonGatewayDefinition::keySiteTemplates),
                Codec.intRange(2, 64)
                    .optionalFieldOf("key_site_count", 2)
                    .forGetter(DungeonGatewayDefinition::keySiteCount),
                Codec.intRange(16, 4096)
                    .optionalFieldOf("minimum_satellite_distance", 96)
                    .forGetter(
                        DungeonGatewayDefinition::minimumSatelliteDistance
                    ),
                Codec.intRange(16, 4096)
                    .optionalFieldOf("maximum_satellite_distance", 256)
                    .forGetter(
                        DungeonGatewayDefinition::maximumSatelliteDistance
                    ),
                Codec.intRange(1, 4096)
                    .optionalFieldOf("spacing", 48)
                    .forGetter(DungeonGatewayDefinition::spacing),
                Codec.intRange(1, 4095)
                    .optionalFieldOf("separation", 16)
                    .forGetter(DungeonGatewayDefinition::separation),
                Codec.BOOL.optionalFieldOf("enabled", false)
                    .forGetter(DungeonGatewayDefinition::enabled),
                Identifier.CODEC.listOf()
                    .optionalFieldOf("excluded_biomes", List.of())
                    .forGetter(DungeonGatewayDefinition::excludedBiomes),
                Identifier.CODEC.listOf()
                    .optionalFieldOf("excluded_biome_tags", List.of())
                    .forGetter(DungeonGatewayDefinition::excludedBiomeTags)
            )
                .apply(instance, DungeonGatewayDefinition::new)
        );
    /**
     * The three lists are copied into unmodifiable lists; List.copyOf throws on null elements.
     */
    public DungeonGatewayDefinition {
        keySiteTemplates = List.copyOf(keySiteTemplates);
        excludedBiomes = List.copyOf(excludedBiomes);
        excludedBiomeTags = List.copyOf(excludedBiomeTags);
    }
}
