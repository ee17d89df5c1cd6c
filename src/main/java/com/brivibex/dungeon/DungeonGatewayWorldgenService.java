/*
 * Places dungeon gateway complexes in the overworld as chunks are first generated. For each
 * enabled gateway definition, every new chunk works out the single candidate chunk of its grid
 * region, and only that chunk plans a gate with a ring of key sites around it. Every point is then
 * checked against the biome exclusions and the region is recorded in saved state before anything
 * is built. The region choice and the site layout both come from a Random seeded with the world
 * seed and the region key, so the same world yields the same positions whatever order chunks load
 * in. Each key site either places a structure template and then adjusts the controllers inside it,
 * or falls back to a hand-built platform holding an encounter controller.
 */
package com.brivibex.dungeon;

import com.brivibex.BriviBexBlocks;
import com.brivibex.block.entity.DungeonControllerBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;

public final class DungeonGatewayWorldgenService {
    private DungeonGatewayWorldgenService() {
    }

    /**
     * Nothing in this class runs until this hooks onChunkLoad into Fabric's chunk-load event.
     */
    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register(DungeonGatewayWorldgenService::onChunkLoad);
    }

    private static void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean newlyGenerated) {
        // Chunks loaded from disk are skipped, so an existing chunk never gets a second complex.
        if (level.dimension() != Level.OVERWORLD || !newlyGenerated) {
            return;
        }
        for (DungeonGatewayDefinition gateway : DungeonCatalog.snapshot().gateways().values()) {
            if (!gateway.enabled()) {
                continue;
            }
            // Chunks are grouped into square regions that are spacing chunks wide; floorDiv keeps
            // negative coordinates right, e.g. chunk x -1 with spacing 32 gives region -1 rather
            // than 0.
            int regionX = Math.floorDiv(chunk.getPos().x(), gateway.spacing());
            int regionZ = Math.floorDiv(chunk.getPos().z(), gateway.spacing());
            // Packs regionX into the high 32 bits and the unsigned regionZ into the low bits, then
            // mixes in the gateway id hash so gateways sharing a region get different candidates;
            // the same key is the dedupe entry in saved state.
            long regionKey = ((long) regionX << 32) ^ (regionZ & 0xFFFFFFFFL) ^ gateway.id().hashCode();
            Random random = new Random(level.getSeed() ^ regionKey);
            // The candidate sits at an offset in [0, spacing - separation) from the region corner,
            // e.g. spacing 32 and separation 8 give offsets 0..23; spacing must exceed separation,
            // or nextInt throws.
            int candidateX = regionX * gateway.spacing() + random.nextInt(gateway.spacing() - gateway.separation());
            int candidateZ = regionZ * gateway.spacing() + random.nextInt(gateway.spacing() - gateway.separation());
            // Every chunk of the region computes the same candidate, but only the candidate chunk
            // itself goes on.
            if (chunk.getPos().x() != candidateX || chunk.getPos().z() != candidateZ) {
                continue;
            }
            // The gate goes at the centre of the candidate chunk (block offset 8), and the same
            // Random continues into planComplex, so the key site layout is reproducible too.
            ComplexPlacement placement = planComplex(level, gateway, candidateX * 16 + 8, candidateZ * 16 + 8, random);
            // mark is reached only after the biome checks pass, and building happens only when it
            // returns true.
            if (placementAllowed(level, gateway, placement) && DungeonGatewayState.get(level).mark(regionKey)) {
                placeComplex(level, gateway, placement);
            }
        }
    }

    /**
     * Heights come from the MOTION_BLOCKING_NO_LEAVES heightmap, so tree canopies are ignored.
     * Sites are spread evenly around the gate: each angle is index/count of a full turn plus up to
     * 0.35 radians of jitter. For example, four sites lie near 0, 90, 180 and 270 degrees, where 0
     * degrees is along +x.
     */
    private static ComplexPlacement planComplex(ServerLevel level,
                                                DungeonGatewayDefinition gateway,
                                                int x,
                                                int z,
                                                Random random) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos gate = new BlockPos(x, y, z);
        ArrayList<BlockPos> keySites = new ArrayList<>();
        for (int index = 0; index < gateway.keySiteCount(); index++) {
            double angle = Math.PI * 2d * index / gateway.keySiteCount() + random.nextDouble() * 0.35d;
            int distance = gateway.minimumSatelliteDistance()
                    + random.nextInt(gateway.maximumSatelliteDistance() - gateway.minimumSatelliteDistance() + 1);
            int siteX = x + (int) Math.round(Math.cos(angle) * distance);
            int siteZ = z + (int) Math.round(Math.sin(angle) * distance);
            int siteY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, siteX, siteZ);
            keySites.add(new BlockPos(siteX, siteY, siteZ));
        }
        return new ComplexPlacement(gate, List.copyOf(keySites));
    }

    private static boolean placementAllowed(ServerLevel level,
                                            DungeonGatewayDefinition gateway,
                                            ComplexPlacement placement) {
        // The whole complex is rejected if the gate or any single key site lands in an excluded
        // biome.
        if (!biomeAllowed(level.getBiome(placement.gate()), gateway)) {
            return false;
        }
        return placement.keySites().stream().allMatch(site -> biomeAllowed(level.getBiome(site), gateway));
    }

    private static boolean biomeAllowed(Holder<Biome> biome,
                                        DungeonGatewayDefinition gateway) {
        // A biome with no registry key gives a null id, so only tag exclusions can apply to it.
        Identifier biomeId = biome.unwrapKey().map(ResourceKey::identifier).orElse(null);
        Set<Identifier> tags = biome.tags().map(tag -> tag.location()).collect(Collectors.toSet());
        return !isBiomeExcluded(biomeId, tags, gateway);
    }

    static boolean isBiomeExcluded(Identifier biomeId,
                                   Set<Identifier> biomeTags,
                                   DungeonGatewayDefinition gateway) {
        // A biome is excluded if its id is listed directly or if it carries any of the excluded
        // tags.
        return (biomeId != null && gateway.excludedBiomes().contains(biomeId))
                || gateway.excludedBiomeTags().stream().anyMatch(biomeTags::contains);
    }

    private static void placeComplex(ServerLevel level,
                                     DungeonGatewayDefinition gateway,
                                     ComplexPlacement placement) {
        // The gate is configured before any key site is built.
        DungeonService.configureGate(level, placement.gate(), gateway.dungeonType());
        placement.keySites().forEach(site -> placeKeySite(level, site, gateway));
    }

    public static boolean placeKeySite(ServerLevel level, BlockPos center, Identifier dungeonType) {
        // When several gateways share the dungeon type, the one with the lowest id string wins, so
        // the choice is stable; when no gateway matches, the method returns false and places
        // nothing.
        DungeonGatewayDefinition gateway = DungeonCatalog.snapshot().gateways().values().stream()
                .filter(candidate -> candidate.dungeonType().equals(dungeonType))
                .min(Comparator.comparing(candidate -> candidate.id().toString()))
                .orElse(null);
        if (gateway == null) {
            return false;
        }
        placeKeySite(level, center, gateway);
        return true;
    }

    private static void placeKeySite(ServerLevel level, BlockPos center, DungeonGatewayDefinition gateway) {
        // The result is false when no template id is chosen, when the structure manager has no
        // template under that id, or when placeInWorld reports failure; any of these leads to the
        // fallback platform below.
        boolean placedTemplate = selectKeySiteTemplate(gateway, level.getSeed(), center)
                .flatMap(level.getServer().getStructureManager()::get)
                .map(template -> {
                    Vec3i size = template.getSize();
                    // Centres the template horizontally on center, one block down; e.g. a 15-wide
                    // template gets an origin offset of -7 (integer division) and spans
                    // center-7..center+7.
                    BlockPos origin = center.offset(-size.getX() / 2, -1, -size.getZ() / 2);
                    return template.placeInWorld(level,
                            origin,
                            origin,
                            new StructurePlaceSettings().setIgnoreEntities(false),
                            RandomSource.create(level.getSeed() ^ center.asLong()),
                            Block.UPDATE_ALL);
                })
                .orElse(false);
        if (placedTemplate) {
            // Controllers are searched within 24 blocks horizontally of the centre.
            configureKeySiteControllers(level, center, gateway, 24);
            return;
        }
        // No template available: build a small fallback platform with an encounter controller
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                // Builds a 9x9 floor one block below the centre. The outer ring is deepslate
                // bricks. An inner cell gets packed ice where (7dx + 11dz) mod 9 is 0 (e.g. (0,0)
                // and (1,1), since 18 mod 9 = 0), and tuff bricks elsewhere.
                Block floor = Math.abs(dx) == 4 || Math.abs(dz) == 4
                        ? Blocks.DEEPSLATE_BRICKS
                        : (Math.floorMod(dx * 7 + dz * 11, 9) == 0 ? Blocks.PACKED_ICE : Blocks.TUFF_BRICKS);
                level.setBlock(center.offset(dx, -1, dz), floor.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        BlockPos encounterPos = center;
        // Air is set on the blocks to the -x and +x sides of the centre, and the controller goes
        // at the centre itself.
        level.setBlockAndUpdate(center.offset(-1, 0, 0), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(center.offset(1, 0, 0), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(encounterPos, BriviBexBlocks.DUNGEON_ENCOUNTER_CONTROLLER.defaultBlockState());
        DungeonTypeDefinition type = DungeonCatalog.type(gateway.dungeonType()).orElse(null);
        // The controller is only configured when the dungeon type is known and its encounter pool
        // is non-empty, using the pool's first entry; otherwise it is left as a bare block.
        if (type != null && !type.encounterPool().isEmpty()) {
            if (level.getBlockEntity(encounterPos) instanceof DungeonControllerBlockEntity encounter) {
                encounter.configureInstance(null, gateway.dungeonType());
                encounter.configureEncounter(type.encounterPool().getFirst());
            }
            return;
        }
    }

    /**
     * Returns empty when the gateway lists no templates, which leads to the fallback platform.
     * Otherwise the index is floorMod(Long.hashCode(mixed), size), which is never negative, so a
     * given world seed, position and gateway always pick the same template.
     */
    static Optional<Identifier> selectKeySiteTemplate(DungeonGatewayDefinition gateway,
                                                      long worldSeed,
                                                      BlockPos center) {
        if (gateway.keySiteTemplates().isEmpty()) {
            return Optional.empty();
        }
        long mixedSeed = worldSeed
                ^ center.asLong()
                ^ Integer.toUnsignedLong(gateway.id().hashCode());
        int index = Math.floorMod(Long.hashCode(mixedSeed), gateway.keySiteTemplates().size());
        return Optional.of(gateway.keySiteTemplates().get(index));
    }

    /**
     * Scans a box radius blocks out horizontally, from 4 below to 16 above the centre (49x21x49
     * positions at radius 24). KEY_CHEST controllers are replaced with air and ENCOUNTER
     * controllers are bound to the dungeon type; other kinds are left untouched.
     */
    private static void configureKeySiteControllers(ServerLevel level,
                                                    BlockPos center,
                                                    DungeonGatewayDefinition gateway,
                                                    int radius) {
        DungeonTypeDefinition type = DungeonCatalog.type(gateway.dungeonType()).orElse(null);
        // Null when the type is unknown or its pool is empty; encounter controllers then get the
        // instance binding but no encounter.
        Identifier encounterId = type == null || type.encounterPool().isEmpty()
                ? null
                : type.encounterPool().getFirst();
        for (BlockPos position : BlockPos.betweenClosed(
                center.offset(-radius, -4, -radius),
                center.offset(radius, 16, radius))) {
            if (!(level.getBlockEntity(position) instanceof DungeonControllerBlockEntity controller)) {
                continue;
            }
            if (controller.kind() == DungeonControllerKind.KEY_CHEST) {
                level.setBlockAndUpdate(position, Blocks.AIR.defaultBlockState());
                continue;
            }
            if (controller.kind() == DungeonControllerKind.ENCOUNTER) {
                controller.configureInstance(null, gateway.dungeonType());
                if (encounterId != null) {
                    controller.configureEncounter(encounterId);
                }
            }
        }
    }

    /**
     * Gate position plus the unmodifiable list of key site positions built by planComplex.
     */
    private record ComplexPlacement(BlockPos gate, List<BlockPos> keySites) {
    }
}
