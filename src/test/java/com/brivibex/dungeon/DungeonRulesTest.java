/*
 * Checks the dungeon rules one at a time against the shared host. The areas covered are layout
 * generation, room rotation, catalog validation, plot allocation, run progress, lifecycle
 * predicates, gate keys, the boundary shell, the boss portal, respawn detection and gateway
 * placement. Most tests call static rule methods or build records directly, so only the respawn
 * and gateway-region tests reach into the running server's levels. The catalog tests read the
 * shipped catalog through DungeonCatalog.snapshot(), so their expected counts track the shipped
 * crypt data.
 */
package com.brivibex.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexBlocks;
import com.brivibex.BriviBexItems;
import com.brivibex.TestHost;
import com.brivibex.block.entity.DungeonControllerBlockEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

import org.junit.jupiter.api.Test;

/** The rules the dungeon jobs rest on, checked on their own. */
class DungeonRulesTest {
    /**
     * One identifier serves as the dungeon type, the shipped gateway's key and the gate's key type
     * in the tests below.
     */
    private static final Identifier CRYPTS = id("winterfell_crypts");

    static {
        // Calls TestHost.host() when the class loads, so the shared host is set up before the
        // first test runs.
        TestHost.host();
    }

    /**
     * Every test resource lives in the brivibex namespace, so only the path differs between ids.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("brivibex", path);
    }

    @Test
    void cryptLayoutsAreSeededAndHaveTheRequiredRolesSizePuzzlesCapsAndNoOverlap() {
        DungeonTypeDefinition type = DungeonCatalog.type(CRYPTS).orElseThrow();
        Map<Identifier, DungeonRoomDefinition> rooms = DungeonCatalog.snapshot().rooms();
        // Twenty seeds in a row, 0 to 19, each of which must generate successfully.
        for (long seed = 0; seed < 20; seed++) {
            // assertInstanceOf returns the cast result, so a Failure ends the test here and a
            // Success hands over its layout directly.
            DungeonLayout layout = assertInstanceOf(DungeonGenerationResult.Success.class,
                    DungeonLayoutGenerator.generate(type, rooms, seed)).layout();
            // The same seed rebuilds the same layout.
            assertEquals(layout, ((DungeonGenerationResult.Success) DungeonLayoutGenerator.generate(type, rooms, seed)).layout());
            // Cap rooms only close sockets, so they are left out of the role counts: six
            // functional rooms, three of them puzzles, with the boss five steps deep.
            List<PlacedRoom> functional = layout.rooms().stream().filter(room -> room.role() != DungeonRoomRole.CAP).toList();
            assertEquals(6, functional.size());
            assertEquals(3, functional.stream().filter(room -> room.role() == DungeonRoomRole.PUZZLE).count());
            assertEquals(5, layout.boss().depth());
            // The spare entrance socket is closed by a cap, so nothing stays open.
            assertTrue(layout.unsealedSockets().isEmpty());
            assertTrue(layout.rooms().stream().anyMatch(room -> room.role() == DungeonRoomRole.CAP));
            // Counts the placed copies per room definition, and each count is checked against that
            // definition's own maximumCopies.
            Map<Identifier, Long> copies = layout.rooms().stream().collect(Collectors.groupingBy(PlacedRoom::definition, Collectors.counting()));
            copies.forEach((room, count) -> assertTrue(count <= rooms.get(room).maximumCopies(), room + " x" + count));
            // Each unordered pair of placed rooms is compared once, with no margin, so even
            // touching boxes would have to avoid sharing a block.
            for (int first = 0; first < layout.rooms().size(); first++) {
                for (int second = first + 1; second < layout.rooms().size(); second++) {
                    assertFalse(layout.rooms().get(first).bounds().intersects(layout.rooms().get(second).bounds(), 0));
                }
            }
        }
        // Without a boss room the type fails at once; asking more puzzles than the rooms allow exhausts.
        List<Identifier> noBoss = type.rooms().stream().filter(room -> !room.getPath().endsWith("boss")).toList();
        // With every boss room removed, generation reports the required_role rule rather than
        // retrying seeds.
        DungeonGenerationResult missing = DungeonLayoutGenerator.generate(withRooms(type, noBoss, 3), rooms, 1L);
        assertEquals("required_role", ((DungeonGenerationResult.Failure) missing).rule());
        // The full room list with four puzzles requested runs out of attempts and reports
        // generation_exhausted.
        DungeonGenerationResult exhausted = DungeonLayoutGenerator.generate(withRooms(type, type.rooms(), 4), rooms, 1L);
        assertEquals("generation_exhausted", ((DungeonGenerationResult.Failure) exhausted).rule());
    }

    /**
     * Builds a type that keeps the given type's id, encounter pool, boss entity, reward table and
     * gate cooldown, but takes the room list and puzzle count passed in. The other counts and the
     * generation limits are fixed literals.
     */
    private static DungeonTypeDefinition withRooms(DungeonTypeDefinition type, List<Identifier> rooms, int puzzles) {
        return new DungeonTypeDefinition(1, type.id(), rooms, 6, 6, 5, 0, puzzles, 2, Map.of(), type.encounterPool(),
                type.bossEntity(), type.rewardTable(), type.gateCooldownTicks(), new DungeonGenerationLimits(4, 200, 768, 768, 0));
    }

    @Test
    void rotationTurnsBoundsSocketsAndFacingsTogether() {
        // Pins the direction of DungeonTransforms.rotate: the arguments 2, 5 and -1 must map to
        // the point (5, -2).
        assertEquals(new DungeonTransforms.Point(5, -2), DungeonTransforms.rotate(2, 5, -1));
        DungeonRoomDefinition hall = DungeonCatalog.snapshot().rooms().get(id("winterfell_crypts/black_ice_gauntlet"));
        for (int turns = 0; turns < 4; turns++) {
            // Places the same hall at one fixed origin under each of the four turn counts.
            PlacedRoom room = PlacedRoom.place(0, hall, 100, 64, -50, turns, 0);
            IntBox box = room.bounds();
            // A quarter turn swaps width and depth.
            assertEquals(turns % 2 == 0 ? 11 : 21, box.width());
            // Every socket must lie inside the turned box and on the face it points out of.
            for (WorldSocket socket : room.sockets()) {
                assertTrue(box.contains(socket.x(), socket.y(), socket.z()));
                // The switch covers all four facings, so a socket facing one way but sitting on
                // another face fails.
                boolean onItsFace = switch (socket.facing()) {
                    case NORTH -> socket.z() == box.minZ();
                    case SOUTH -> socket.z() == box.maxZ();
                    case WEST -> socket.x() == box.minX();
                    case EAST -> socket.x() == box.maxX();
                };
                assertTrue(onItsFace, socket + " in " + box);
                // The connection point is the first block outside the room.
                assertFalse(box.contains(socket.connectionX(), socket.y(), socket.connectionZ()));
            }
        }
        // A negative turn count rotates the other way: one turn back from NORTH is WEST.
        assertEquals(HorizontalFacing.WEST, HorizontalFacing.NORTH.rotate(-1));
    }

    @Test
    void validatorReportsBrokenRoomsEncountersTypesAndGatewaysAndWarnsOnUnusedRules() {
        // A box from 0 to 8 on x and z, so a socket at x 20 lies outside it.
        IntBox box = new IntBox(0, 0, 0, 8, 4, 8);
        // Each flaw here maps to one expected error. Version 2 gives schema_version, the repeated
        // name "a" gives duplicate_socket, the socket at x 20 gives socket_bounds, and the NORTH
        // socket at z 4 gives socket_facing. The trailing numbers give depth_range and rotations.
        DungeonRoomDefinition broken = new DungeonRoomDefinition(2, id("broken"), id("broken"), DungeonRoomRole.ENCOUNTER, box,
                List.of(new RoomSocket("a", 8, 1, 4, HorizontalFacing.EAST, "door"), new RoomSocket("a", 4, 1, 4, HorizontalFacing.NORTH, "door"),
                        new RoomSocket("b", 20, 1, 4, HorizontalFacing.EAST, "door")),
                1, List.of(), 5, 2, 1, List.of());
        // A puzzle room with no sockets at all, expected to raise missing_socket alone.
        DungeonRoomDefinition bare = new DungeonRoomDefinition(1, id("bare"), id("bare"), DungeonRoomRole.PUZZLE, box,
                List.of(), 1, List.of(0), 0, 10, 1, List.of());
        // An empty first wave and an entry naming an entity that does not exist.
        DungeonEncounterDefinition encounter = new DungeonEncounterDefinition(1, id("horde"), 12, 8,
                List.of(new DungeonEncounterDefinition.Wave(List.of()),
                        new DungeonEncounterDefinition.Wave(List.of(new DungeonEncounterDefinition.Entry(id("nobody"), 1, 0, 1)))),
                id("loot"), 100L);
        // The type lists an absent room "ghost" and an unknown encounter, and names a boss entity
        // that does not exist. Its connector "hatch" is never used by any room socket, which is
        // where the single warning comes from.
        DungeonTypeDefinition type = new DungeonTypeDefinition(1, id("ruin"), List.of(broken.id(), bare.id(), id("ghost")), 5, 4, 4, 3, 2, 2,
                Map.of("hatch", List.of("door", "window")), List.of(id("unknown")), id("nobody"), id("loot"), 10L, DungeonGenerationLimits.DEFAULT);
        // A gateway pointing at a type that is not in the snapshot, with an empty key-site list.
        DungeonGatewayDefinition gateway = new DungeonGatewayDefinition(1, id("portal"), id("missing"), id("gate"), List.of(),
                2, 300, 200, 16, 16, true, List.of(), List.of());
        DungeonValidationReport report = DungeonValidator.validate(new DungeonCatalog.Snapshot(
                Map.of(type.id(), type), Map.of(broken.id(), broken, bare.id(), bare), Map.of(encounter.id(), encounter), Map.of(gateway.id(), gateway)));

        // Groups error rule names by resource so each resource compares as a set, independent of
        // the order issues were reported.
        Map<Identifier, Set<String>> errors = new HashMap<>();
        report.issues().stream().filter(issue -> issue.severity() == DungeonValidationIssue.Severity.ERROR)
                .forEach(issue -> errors.computeIfAbsent(issue.resource(), key -> new java.util.TreeSet<>()).add(issue.rule()));
        assertEquals(Set.of("schema_version", "duplicate_socket", "socket_bounds", "socket_facing", "depth_range", "rotations"), errors.get(broken.id()));
        assertEquals(Set.of("missing_socket"), errors.get(bare.id()));
        assertEquals(Set.of("wave_entries", "missing_entity"), errors.get(encounter.id()));
        assertEquals(Set.of("room_range", "boss_depth", "vertical_rooms", "puzzle_rooms", "missing_boss_entity", "missing_room",
                "required_role", "missing_connector", "missing_encounter"), errors.get(type.id()));
        assertEquals(Set.of("missing_type", "key_sites", "satellite_range", "structure_set"), errors.get(gateway.id()));
        // Warnings are checked as a list, so exactly one warning may appear across the whole
        // snapshot.
        assertEquals(List.of("unused_connector"), report.issues().stream()
                .filter(issue -> issue.severity() == DungeonValidationIssue.Severity.WARNING).map(DungeonValidationIssue::rule).toList());
        // Any error makes the report invalid, whatever the warnings.
        assertFalse(report.valid());
        // The shipped catalog has neither errors nor warnings.
        assertTrue(DungeonCatalog.validationReport().issues().isEmpty());
    }

    @Test
    void plotsProgressAndLifecycleRules() {
        // The lowest free plot index is taken: with 0, 1 and 3 in use, 2 comes back.
        assertEquals(2, DungeonPlotAllocator.allocate(Set.of(0, 1, 3)));
        // Plots step 1152 blocks along x from (512, 64, 512). Index 64 starts a second row 1152
        // blocks further along z, so a row holds 64 plots.
        assertEquals(new BlockPos(512, 64, 512), DungeonPlotAllocator.origin(0));
        assertEquals(new BlockPos(512 + 1152, 64, 512), DungeonPlotAllocator.origin(1));
        assertEquals(new BlockPos(512, 64, 512 + 1152), DungeonPlotAllocator.origin(64));

        UUID alive = UUID.randomUUID();
        UUID fallen = UUID.randomUUID();
        BlockPos chest = new BlockPos(10, 65, 10);
        // Adding "alive" a second time keeps one entry in first-seen order, and the death marks
        // "fallen" without removing it.
        DungeonProgress progress = DungeonProgress.EMPTY.withParticipant(alive).withParticipant(fallen).withParticipant(alive)
                .withDeath(fallen);
        assertEquals(List.of(alive, fallen), progress.participants());
        // Only living participants share the boss reward; entering again revives.
        assertEquals(List.of(alive), DungeonService.bossRewardEligible(progress));
        assertEquals(List.of(alive, fallen), DungeonService.bossRewardEligible(progress.withRevived(fallen)));
        // Personal rewards are keyed by player and chest position, so the two players here use
        // different chests.
        progress = progress.withPersonalReward(alive, chest, List.of(new ItemStack(BriviBexItems.GOLDEN_DRAGON, 2)))
                .withPersonalReward(fallen, chest.above(), List.of(new ItemStack(BriviBexItems.GOLDEN_DRAGON)));
        assertEquals(2, progress.personalReward(alive, chest).orElseThrow().items().getFirst().getCount());
        // Claiming at a chest removes that player's reward and records the claim.
        assertEquals(Optional.empty(), progress.withClaim(alive, chest).personalReward(alive));
        assertEquals(List.of(alive), progress.withClaim(alive, chest).rewardClaims());
        // Clearing the rewards at "chest" drops only alive's reward; fallen's reward at
        // chest.above() remains.
        assertEquals(1, progress.withoutRewardsAt(chest).personalRewards().size());

        // The second flag admits players while the boss is active, but a completed dungeon refuses
        // entry even with it set.
        assertTrue(DungeonService.allowsGateEntry(DungeonLifecycle.READY, false));
        assertFalse(DungeonService.allowsGateEntry(DungeonLifecycle.BOSS_ACTIVE, false));
        assertTrue(DungeonService.allowsGateEntry(DungeonLifecycle.BOSS_ACTIVE, true));
        assertFalse(DungeonService.allowsGateEntry(DungeonLifecycle.COMPLETED, true));
        assertTrue(DungeonService.lifetimeCanExpire(DungeonLifecycle.BOSS_ACTIVE));
        assertFalse(DungeonService.lifetimeCanExpire(DungeonLifecycle.COMPLETED));
        // A completed dungeon waits for its players and unclaimed rewards, but ten minutes at most.
        assertFalse(DungeonService.shouldCleanupCompleted(true, false, 1000L, 0L));
        // Unclaimed rewards alone also hold cleanup back.
        assertFalse(DungeonService.shouldCleanupCompleted(false, true, 1000L, 0L));
        assertTrue(DungeonService.shouldCleanupCompleted(false, false, 1000L, 0L));
        // After 12,000 ticks, ten minutes at 20 ticks a second, cleanup happens even with players
        // present and rewards unclaimed.
        assertTrue(DungeonService.shouldCleanupCompleted(true, true, 12_000L, 0L));
        // 21 ticks is 1.05 seconds and shows as 0:02, so partial seconds round up. 72,000 ticks is
        // 3,600 seconds, which gains an hours field.
        assertEquals("0:02", DungeonService.formatCooldownTicks(21L));
        assertEquals("1:00:00", DungeonService.formatCooldownTicks(72_000L));
    }

    @Test
    void gateTakesTwoKeysOfItsOwnTypeUntilBoundAndResetsToACooldown() {
        // A gate block entity at the origin, built from the crypt gate's default block state.
        DungeonControllerBlockEntity gate = new DungeonControllerBlockEntity(BlockPos.ZERO, BriviBexBlocks.WINTERFELL_CRYPTS_GATE.defaultBlockState());
        gate.configureGate(UUID.randomUUID(), CRYPTS, 1);
        // This gate needs two keys.
        assertEquals(2, gate.requiredKeys());
        // Only keys of the gate's own dungeon type are taken.
        assertFalse(gate.acceptKey(id("other_crypts")));
        assertTrue(gate.acceptKey(CRYPTS));
        assertTrue(gate.acceptKey(CRYPTS));
        // Once both keys are in, a third is refused.
        assertFalse(gate.acceptKey(CRYPTS));
        gate.reset(5000L);
        // A gate bound to an instance refuses keys.
        gate.bindInstance(UUID.randomUUID());
        assertFalse(gate.acceptKey(CRYPTS));
        // Resetting again clears the binding and the keys and stores the given tick as the
        // cooldown end, after which a key is taken again.
        gate.reset(5000L);
        assertEquals(0, gate.insertedKeys());
        assertEquals(5000L, gate.cooldownUntilTick());
        assertTrue(gate.acceptKey(CRYPTS));
    }

    @Test
    void boundaryShellAndBossPortalCells() {
        // The two room boxes span x 0 to 20, y 60 to 70 and z 0 to 10. Padded by 8 on every side,
        // that gives (-8, 52, -8) to (28, 78, 18).
        IntBox shell = DungeonBoundary.around(List.of(new IntBox(0, 64, 0, 10, 70, 10), new IntBox(11, 60, 2, 20, 66, 8)));
        assertEquals(new IntBox(-8, 52, -8, 28, 78, 18), shell);
        // Only the outermost layer counts as edge: x -8 does, while -7 (inside) and -9 (outside)
        // do not.
        assertTrue(DungeonBoundary.isEdge(shell, new BlockPos(-8, 60, 0)));
        assertFalse(DungeonBoundary.isEdge(shell, new BlockPos(-7, 60, 0)));
        assertFalse(DungeonBoundary.isEdge(shell, new BlockPos(-9, 60, 0)));

        for (int turns = 0; turns < 4; turns++) {
            // A 20-block boss room at the origin, tried under each of the four turn counts.
            DungeonRoomPlacement boss = new DungeonRoomPlacement(id("boss"), id("boss"), DungeonRoomRole.BOSS, 0, 64, 0, turns, 5,
                    new IntBox(0, 64, 0, 20, 72, 20));
            List<DungeonBossRewardStructure.Cell> cells = DungeonBossRewardStructure.portalCells(boss);
            List<BlockPos> portal = cells.stream().filter(DungeonBossRewardStructure.Cell::portal).map(DungeonBossRewardStructure.Cell::position).toList();
            // Twenty cells in all, six of them portal cells and the other fourteen frame.
            assertEquals(20, cells.size());
            assertEquals(6, portal.size());
            // The portal stands three blocks in from the wall opposite the room's turned north.
            HorizontalFacing escape = HorizontalFacing.NORTH.rotate(turns).opposite();
            for (BlockPos cell : portal) {
                // Distance from that wall, measured on whichever axis the facing uses.
                assertEquals(3, switch (escape) {
                    case NORTH -> cell.getZ();
                    case SOUTH -> 20 - cell.getZ();
                    case WEST -> cell.getX();
                    case EAST -> 20 - cell.getX();
                });
                // The portal fills three layers, y 66 to 68, which is 2 to 4 blocks above the
                // room's floor at 64.
                assertTrue(cell.getY() >= 66 && cell.getY() <= 68);
            }
            // The reward chest must not stand inside the portal.
            assertFalse(portal.contains(DungeonBossRewardStructure.chestPosition(boss)));
        }
    }

    /** What the spawn mixins ask: they refuse world spawn and respawn points in the dungeon level. */
    @Test
    void respawnPointsInTheDungeonLevelAreRecognised() {
        // The dungeon level is taken from the running server, so the check uses a real dimension
        // key.
        var dungeons = TestHost.host().server().getLevel(DungeonService.DUNGEON_LEVEL);
        assertEquals(DungeonService.DUNGEON_LEVEL, dungeons.dimension());
        // A respawn point in the dungeon dimension is recognised; one in the overworld is not, and
        // neither is a missing config.
        assertTrue(DungeonService.isDungeonRespawn(new ServerPlayer.RespawnConfig(
                new LevelData.RespawnData(dungeons.dimension(), new BlockPos(512, 65, 512), 0.0F, 0.0F), true)));
        assertFalse(DungeonService.isDungeonRespawn(new ServerPlayer.RespawnConfig(
                new LevelData.RespawnData(Level.OVERWORLD, BlockPos.ZERO, 0.0F, 0.0F), false)));
        assertFalse(DungeonService.isDungeonRespawn(null));
    }

    @Test
    void gatewayRegionsExcludeBiomesPickTemplatesStablyAndPlaceOnce() {
        // The shipped crypt gateway, which excludes no desert biome.
        DungeonGatewayDefinition gateway = DungeonCatalog.snapshot().gateways().get(CRYPTS);
        // A gateway that excludes the desert biome by id and any biome tagged is_ocean.
        DungeonGatewayDefinition picky = new DungeonGatewayDefinition(1, id("picky"), CRYPTS, id("gate"), List.of(id("a"), id("b"), id("c")),
                2, 96, 256, 48, 16, true, List.of(Identifier.withDefaultNamespace("desert")), List.of(Identifier.withDefaultNamespace("is_ocean")));
        assertTrue(DungeonGatewayWorldgenService.isBiomeExcluded(Identifier.withDefaultNamespace("desert"), Set.of(), picky));
        // A tag match excludes a biome even when no biome id is given.
        assertTrue(DungeonGatewayWorldgenService.isBiomeExcluded(null, Set.of(Identifier.withDefaultNamespace("is_ocean")), picky));
        assertFalse(DungeonGatewayWorldgenService.isBiomeExcluded(Identifier.withDefaultNamespace("plains"), Set.of(), picky));
        assertFalse(DungeonGatewayWorldgenService.isBiomeExcluded(Identifier.withDefaultNamespace("desert"), Set.of(), gateway));

        BlockPos site = new BlockPos(6700, 0, 900);
        // Template choice depends on the seed and the site, so repeating both repeats the pick.
        Identifier template = DungeonGatewayWorldgenService.selectKeySiteTemplate(picky, 7L, site).orElseThrow();
        assertEquals(template, DungeonGatewayWorldgenService.selectKeySiteTemplate(picky, 7L, site).orElseThrow());
        assertTrue(picky.keySiteTemplates().contains(template));
        // Sixty-four sites 16 blocks apart along x, with one seed, must between them reach all
        // three templates.
        assertEquals(Set.of(id("a"), id("b"), id("c")), java.util.stream.IntStream.range(0, 64)
                .mapToObj(x -> DungeonGatewayWorldgenService.selectKeySiteTemplate(picky, 7L, site.offset(x * 16, 0, 0)).orElseThrow())
                .collect(Collectors.toSet()));

        // Region marks are stored on the overworld through DungeonGatewayState.
        DungeonGatewayState regions = DungeonGatewayState.get(TestHost.host().server().overworld());
        long region = 0x7FFF_0000_1234_5678L;
        // The first mark of a region succeeds and a second mark of the same region is refused.
        assertTrue(regions.mark(region));
        assertFalse(regions.mark(region));
    }
}
