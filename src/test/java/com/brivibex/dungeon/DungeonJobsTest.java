/*
 * Drives the dungeon features end to end on the host through command lines, joined operators and
 * the client. It covers the admin commands, gateway generation in new chunks, key site encounters,
 * keyed gates, entering and leaving an instance, spawn points, the room puzzles, encounter waves,
 * the boss, the personal reward chest and the cooldown. Each test places its players at its own
 * overworld coordinates, so their gates and key sites stay apart. Progress is awaited by ticking
 * the host with short sleeps until a condition holds or a tick budget runs out. Instances are read
 * afresh from the overworld's DungeonState by id, not kept as first found.
 */
package com.brivibex.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexBlocks;
import com.brivibex.BriviBexItems;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.block.entity.DungeonControllerBlockEntity;
import com.brivibex.item.DungeonKeyItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The dungeon jobs run from the start in the host example, in x 6000..8000, z 0..2000. */
class DungeonJobsTest {
    /**
     * The one dungeon type id the gate, key site and key checks compare against.
     */
    private static final Identifier CRYPTS = Identifier.fromNamespaceAndPath("brivibex", "winterfell_crypts");

    private final Host host = TestHost.host();
    private final ServerLevel overworld = host.server().overworld();
    /**
     * The level the instances are built in; teleport, press and the block searches all use it,
     * while gates and key sites stand in the overworld.
     */
    private final ServerLevel dungeons = host.server().getLevel(DungeonService.DUNGEON_LEVEL);

    @Test
    void adminCommandsValidateGenerateInspectResetAndRemove() {
        // The admin stands at 7600, 0, 300 facing south, which fixes where the gate and key site
        // commands put their blocks below.
        ServerPlayer admin = operator("DungeonAdmin", 7600, 300);
        String validate = run("as DungeonAdmin /dungeon validate");
        // The catalog is valid and every room ships its structure template.
        assertTrue(DungeonCatalog.validationReport().issues().isEmpty(), validate);
        assertTrue(validate.contains("Dungeon catalog is valid.") && !validate.contains("[missing_template]"), validate);
        assertTrue(run("as DungeonAdmin /dungeon validate brivibex:winterfell_crypts").contains("Dungeon type brivibex:winterfell_crypts is valid."));
        assertTrue(run("as DungeonAdmin /dungeon validate brivibex:nothing").contains("Unknown dungeon type or room: brivibex:nothing"));
        // Debug sockets lays out seven rooms and must report six connections between them.
        assertTrue(run("as DungeonAdmin /dungeon debug sockets brivibex:winterfell_crypts 7").contains("rooms=7, connections=6"));
        assertTrue(run("as DungeonAdmin /dungeon generate brivibex:nothing").contains("Unknown dungeon type."));

        run("as DungeonAdmin /dungeon key give brivibex:winterfell_crypts 3");
        assertEquals(3, TestPlayers.count(admin, BriviBexItems.DUNGEON_KEY));
        // The key's hover name comes from its dungeon type.
        assertEquals("Winterfell Crypts Key", admin.getInventory().getItem(find(admin, BriviBexItems.DUNGEON_KEY)).getHoverName().getString());

        // Facing south, the gate goes 3 blocks ahead and the key site 6.
        assertTrue(run("as DungeonAdmin /dungeon gate place brivibex:winterfell_crypts").contains("gate at 7600, 0, 303"));
        assertTrue(overworld.getBlockState(new BlockPos(7600, 0, 303)).is(BriviBexBlocks.WINTERFELL_CRYPTS_GATE));
        // The keyhole sits 3 blocks east of and one above the gate block (7603 against 7600).
        assertTrue(overworld.getBlockState(new BlockPos(7603, 1, 303)).is(BriviBexBlocks.WINTERFELL_CRYPTS_KEYHOLE));
        run("as DungeonAdmin /dungeon keysite place brivibex:winterfell_crypts");
        // The key site is an ENCOUNTER controller 6 blocks south of the player at 7600, 0, 306,
        // tied to the crypts type.
        DungeonControllerBlockEntity site = (DungeonControllerBlockEntity) overworld.getBlockEntity(new BlockPos(7600, 0, 306));
        assertEquals(DungeonControllerKind.ENCOUNTER, site.kind());
        assertEquals(CRYPTS, site.dungeonType().orElseThrow());

        String generated = run("as DungeonAdmin /dungeon generate brivibex:winterfell_crypts 42");
        assertTrue(generated.contains("with seed 42"), generated);
        // The instance is found at the admin's own position, 7600, 0, 300, so generate records the
        // command source's position as its gate.
        DungeonInstance instance = awaitReady(new BlockPos(7600, 0, 300));
        String list = run("as DungeonAdmin /dungeon list");
        assertTrue(list.contains(instance.id() + " type=brivibex:winterfell_crypts state=READY"), list);
        assertTrue(list.contains("rooms=7"), list);
        assertTrue(run("as DungeonAdmin /dungeon inspect").contains(instance.id().toString()));

        // Reset sends the instance into COOLDOWN; only then is cleanup run, and the instance must
        // then be gone from the list.
        assertTrue(run("as DungeonAdmin /dungeon reset " + instance.id()).contains("Reset " + instance.id()));
        awaitState(instance, DungeonLifecycle.COOLDOWN);
        assertTrue(run("as DungeonAdmin /dungeon cleanup " + instance.id()).contains("Removed " + instance.id()));
        assertFalse(run("as DungeonAdmin /dungeon list").contains(instance.id().toString()));
        assertTrue(run("as DungeonAdmin /dungeon reset not-a-uuid").contains("Invalid instance UUID."));
        host.leave("DungeonAdmin");
    }

    @Test
    void newChunksGetAGatewayWithItsKeySites() {
        // The scout's starting position is also the corner of the area the gate search below
        // covers.
        ServerPlayer scout = operator("DungeonScout", 6144, 768);
        // The scout walks over the candidate chunks of one gateway region (48 x 48 chunks at x 384, z 48).
        for (int x = 6144; x < 6656; x += 80) {
            for (int z = 768; z < 1280; z += 80) {
                scout.teleportTo(overworld, x + 0.5, 0, z + 0.5, Set.of(), 0.0F, 0.0F, true);
                host.tick(1);
            }
        }
        // The box spans 512 blocks along x and along z at y 0 only, so gates are expected at that
        // height; exactly one must be found.
        List<DungeonControllerBlockEntity> gates = controllers(overworld, new BlockPos(6144, 0, 768), new BlockPos(6655, 0, 1279), DungeonControllerKind.GATE);
        assertEquals(1, gates.size());
        DungeonControllerBlockEntity gate = gates.getFirst();
        assertEquals(CRYPTS, gate.dungeonType().orElseThrow());
        // A generated gate asks for two keys, which matches the two key sites expected near it.
        assertEquals(2, gate.requiredKeys());
        BlockPos at = gate.getBlockPos();
        assertTrue(overworld.getBlockState(at.offset(3, 1, 0)).is(BriviBexBlocks.WINTERFELL_CRYPTS_KEYHOLE));
        // Key sites are searched up to 256 blocks from the gate on x and z; the box corners reach
        // farther, so the distance check below still bounds them.
        List<DungeonControllerBlockEntity> sites = controllers(overworld, at.offset(-256, 0, -256), at.offset(256, 0, 256), DungeonControllerKind.ENCOUNTER);
        assertEquals(2, sites.size());
        for (DungeonControllerBlockEntity site : sites) {
            // distSqr gives the squared block distance, so its root is the straight-line distance
            // the 95 to 257 range applies to.
            double distance = Math.sqrt(site.getBlockPos().distSqr(at));
            assertTrue(distance >= 95 && distance <= 257, "key site at " + distance);
            assertEquals(Identifier.fromNamespaceAndPath("brivibex", "winterfell_crypts"), site.encounterId().orElseThrow());
        }
        host.leave("DungeonScout");
    }

    @Test
    void keySiteEncounterGivesAKeyAndKeysOpenTheGateIntoTheDungeon() {
        ServerPlayer keyer = operator("DungeonKeyer", 7200, 1500);
        run("as DungeonKeyer /dungeon keysite place brivibex:winterfell_crypts");
        // The key site lands 6 blocks south of the player, at z 1506.
        BlockPos site = new BlockPos(7200, 0, 1506);
        // Two waves: two skeletons, then one stray plus one per player in range.
        assertEquals(2, fight("DungeonKeyer", "brivibex_key_site_" + site.asLong()));
        assertEquals(2, fight("DungeonKeyer", "brivibex_key_site_" + site.asLong()));
        // Standing on the site after the second wave collects the key, awaited for up to 200
        // ticks.
        keyer.teleportTo(overworld, 7200.5, 0, 1506.5, Set.of(), 0.0F, 0.0F, true);
        awaitTicks(() -> TestPlayers.count(keyer, BriviBexItems.DUNGEON_KEY) == 1, 200);
        assertEquals("cleared", ((DungeonControllerBlockEntity) overworld.getBlockEntity(site)).encounterState());

        // From 7210, 0, 1500 facing south the gate lands at z 1503 and its keyhole at x 7213; the
        // commands below act on the block above the gate.
        keyer.teleportTo(overworld, 7210.5, 0, 1500.5, Set.of(), 0.0F, 0.0F, true);
        run("as DungeonKeyer /dungeon gate place brivibex:winterfell_crypts");
        // With no key in hand the keyhole tells how many keys the gate needs and is not broken.
        ItemStack siteKey = takeKey(keyer);
        String inspect = run("as DungeonKeyer break 7210 1 1503");
        assertTrue(inspect.contains("This gate needs 2 keys."), inspect);
        assertTrue(overworld.getBlockState(new BlockPos(7210, 1, 1503)).is(BriviBexBlocks.WINTERFELL_CRYPTS_KEYHOLE));
        // A key without a dungeon, or of another dungeon, is refused.
        hold(keyer, new ItemStack(BriviBexItems.DUNGEON_KEY));
        assertTrue(run("as DungeonKeyer use 7210 1 1503").contains("This key is not valid."));
        hold(keyer, DungeonKeyItem.create(BriviBexItems.DUNGEON_KEY, Identifier.fromNamespaceAndPath("brivibex", "other_crypts"), 1));
        assertTrue(run("as DungeonKeyer use 7210 1 1503").contains("This key belongs to another dungeon."));

        hold(keyer, siteKey);
        // Inserting the key empties the main hand, as the next assertion shows.
        assertTrue(run("as DungeonKeyer use 7210 1 1503").contains("Key inserted (1/2)."));
        assertTrue(keyer.getMainHandItem().isEmpty());
        // The site gave only one key, so the second comes from the admin command.
        run("as DungeonKeyer /dungeon key give brivibex:winterfell_crypts 1");
        hold(keyer, takeKey(keyer));
        String second = run("as DungeonKeyer use 7210 1 1503");
        assertTrue(second.contains("Key inserted (2/2).") && second.contains("The dungeon is being prepared..."), second);
        // The instance is awaited by its gate block at 7210, 0, 1503.
        DungeonInstance instance = awaitReady(new BlockPos(7210, 0, 1503));
        // The portal block stands one block east of and two above the gate block.
        assertTrue(overworld.getBlockState(new BlockPos(7211, 2, 1503)).is(BriviBexBlocks.WINTERFELL_CRYPTS_PORTAL));

        // Standing in the portal fog, reached by /tp, takes the player, and its client, into the
        // entrance room; there its next screenshot at the kings' clue sign shows the sign's text.
        run("as DungeonKeyer hover 0 0");
        run("as DungeonKeyer /tp 7211 1 1503");
        // Twenty ticks give the fog time to move the player into the dungeon level.
        host.tick(20);
        assertEquals(dungeons, keyer.level());
        IntBox entrance = room(instance, DungeonRoomRole.ENTRANCE).bounds();
        // The player's block position must fall inside the entrance room's bounds.
        assertTrue(entrance.contains(keyer.blockPosition().getX(), keyer.blockPosition().getY(), keyer.blockPosition().getZ()));
        assertEquals(DungeonLifecycle.ACTIVE, state(instance).lifecycle());
        // Inside, a spawn point is refused and the dungeon level's spawn stays.
        LevelData.RespawnData dungeonSpawn = dungeons.getRespawnData();
        String refused = run("as DungeonKeyer /spawnpoint") + run("as DungeonKeyer /setworldspawn");
        assertTrue(refused.contains("[DungeonKeyer] action bar: You cannot set your spawn in a dungeon."), refused);
        // Neither command may give the player a respawn config or change the dungeon level's
        // respawn data.
        assertEquals(null, keyer.getRespawnConfig());
        assertEquals(dungeonSpawn, dungeons.getRespawnData());

        // The player lands in the puzzle room's horizontal middle, one block above the room's
        // lowest Y.
        teleport(keyer, center(puzzle(instance, "kings_of_winter").bounds()).above());
        Vec3 clue = dungeons.getBlockEntities().stream().filter(entity -> entity instanceof SignBlockEntity sign
                && sign.getFrontText().getMessage(0).getString().equals("FIRST: BARE BONES")).map(entity -> Vec3.atCenterOf(entity.getBlockPos())).findFirst().orElseThrow();
        // The yaw is atan2(dx, dz) with dx = player x − clue x and dz = clue z − player z, in
        // degrees: a clue due south gives atan2(0, positive) = 0, a clue due west gives
        // atan2(positive, 0) = 90.
        run("as DungeonKeyer move 0 0 " + (float) Math.toDegrees(Math.atan2(keyer.getX() - clue.x, clue.z - keyer.getZ())) + " 0");
        run("as DungeonKeyer screenshot target/screenshots/fog_entry.png");
        // The sign text must be among the client's submissions, with a positive dot product
        // between its position and the player's look vector.
        assertTrue(host.client().renderLevel().submissions().stream().anyMatch(text -> text.label().equals("FIRST: BARE BONES")
                && text.position().dot(keyer.getLookAngle()) > 0.0));

        // The fog shell around the dungeon leads back out to the gate, where the client shows the
        // overworld again.
        IntBox shell = DungeonBoundary.around(state(instance).rooms().stream().map(DungeonRoomPlacement::bounds).toList());
        // The fog is expected on the shell's minimum-x edge, one block above the entrance floor
        // and two blocks into its z range, and the player is placed on that very block.
        assertTrue(dungeons.getBlockState(new BlockPos(shell.minX(), entrance.minY() + 1, entrance.minZ() + 2)).is(BriviBexBlocks.DUNGEON_FOG));
        keyer.teleportTo(dungeons, shell.minX() + 0.5, entrance.minY() + 1, entrance.minZ() + 2.5, Set.of(), 0.0F, 0.0F, true);
        assertTrue(run("tick").contains("[DungeonKeyer] action bar: You left the dungeon bounds."));
        assertEquals(overworld, keyer.level());
        // The player comes back two blocks south of the gate (z 1505 against 1503) and one block
        // up.
        assertEquals(new BlockPos(7210, 1, 1505), keyer.blockPosition());
        String cow = run("as DungeonKeyer summon minecraft:cow 7212 1 1505");
        run("tick");
        run("as DungeonKeyer screenshot target/screenshots/fog_exit.png");
        assertEquals(overworld.dimension(), host.client().level.dimension());
        assertTrue(host.client().renderLevel().submissions().stream().noneMatch(text -> text.label().equals("FIRST: BARE BONES")));
        // The cow's entity id is pulled from the summon output with a regex; the client's level
        // must know it, so it is showing the overworld again.
        assertTrue(host.client().level.getEntity(Integer.parseInt(cow.replaceAll("(?s).*id (\\d+).*", "$1"))) != null, cow);
        // The client goes back to Player.
        run("move 0 0");
        // The reset sends the instance to cooldown before the player leaves.
        run("/dungeon reset " + instance.id());
        awaitState(instance, DungeonLifecycle.COOLDOWN);
        host.leave("DungeonKeyer");
    }

    @Test
    void aSpawnPointSetInTheOverworldIsWhereADeadPlayerComesBack() {
        ServerPlayer mortal = operator("DungeonMortal", 7400, 1200);
        String set = run("as DungeonMortal /spawnpoint 7405 0 1200");
        // The chat line spells out the position, angles, dimension and player name the spawn point
        // was set with.
        assertTrue(set.contains("[DungeonMortal] chat: Set spawn point to 7405, 0, 1200 [0.0, 0.0] in minecraft:overworld for DungeonMortal"), set);
        // A hit of 100 kills the player; the next tick's output must show the respawn.
        mortal.hurtServer(overworld, mortal.damageSources().generic(), 100.0F);
        assertTrue(run("tick").contains("[host] DungeonMortal respawned"));
        // The player is looked up again by name, since a respawn replaces the ServerPlayer object.
        assertEquals(new BlockPos(7405, 0, 1200), host.player("DungeonMortal").blockPosition());
        host.leave("DungeonMortal");
    }

    @Test
    void encounterPuzzlesBossPersonalRewardExitCleanupAndCooldown() {
        ServerPlayer raider = operator("DungeonRaider", 7600, 1000);
        run("as DungeonRaider /dungeon gate place brivibex:winterfell_crypts");
        run("as DungeonRaider /dungeon key give brivibex:winterfell_crypts 2");
        // The two-key stack is held, and the two uses below insert both keys.
        hold(raider, takeKey(raider));
        run("as DungeonRaider use 7600 1 1003");
        run("as DungeonRaider use 7603 1 1003");
        DungeonInstance instance = awaitReady(new BlockPos(7600, 0, 1003));
        // A right click on the gate with the emptied hand takes the player in.
        run("as DungeonRaider use 7600 0 1003");
        assertEquals(dungeons, raider.level());
        // Every room got its controller inside its own (rotated) bounds.
        for (DungeonRoomPlacement room : state(instance).rooms()) {
            // Each room role maps to the controller kind expected inside it; CAP rooms have none
            // and are skipped.
            DungeonControllerKind kind = switch (room.role()) {
                case ENTRANCE -> DungeonControllerKind.EXIT;
                case ENCOUNTER -> DungeonControllerKind.ENCOUNTER;
                case PUZZLE -> DungeonControllerKind.PUZZLE;
                case BOSS -> DungeonControllerKind.BOSS;
                case CAP -> null;
            };
            if (kind != null) {
                // The bounds are the placed, rotated bounds, so finding exactly one controller
                // inside shows placement followed the rotation.
                assertEquals(1, controllers(dungeons, room.bounds(), kind).size(), room.definition() + " rotated " + room.rotation());
            }
        }

        // Kings of winter: the template's floor buttons stand on four runes that must be honoured in
        // order (bone, stone, basalt, then ice); a wrong one resets and brings strays.
        DungeonRoomPlacement kings = puzzle(instance, "kings_of_winter");
        DungeonControllerBlockEntity kingsController = controllers(dungeons, kings.bounds(), DungeonControllerKind.PUZZLE).getFirst();
        // on() picks each button by the rune block under it, so the order of this list does not
        // matter.
        List<BlockPos> buttons = find(kings.bounds(), Blocks.POLISHED_BLACKSTONE_BUTTON);
        assertEquals(4, buttons.size());
        assertTrue(buttons.stream().allMatch(button -> dungeons.getBlockState(button).getValue(ButtonBlock.FACE) == AttachFace.FLOOR));
        teleport(raider, center(kings.bounds()).above());
        // The clue signs' text shows in the raider's frame; then the client goes back to Player.
        run("as DungeonRaider screenshot target/screenshots/kings_of_winter.png");
        assertTrue(host.client().renderLevel().submissions().stream().anyMatch(text -> text.label().equals("FIRST: BARE BONES")));
        run("move 0 0");
        // Ice is the last rune, so pressing it first is wrong; the reset must bring exactly two
        // tagged mobs.
        assertTrue(press(on(buttons, Blocks.BLUE_ICE)).contains("Wrong order. The kings reset."));
        // The puzzle's mobs carry a tag built from the controller position's long value.
        assertEquals(2, tagged("brivibex_puzzle_" + kingsController.getBlockPos().asLong()));
        for (Block rune : List.of(Blocks.BONE_BLOCK, Blocks.CHISELED_STONE_BRICKS, Blocks.POLISHED_BASALT)) {
            assertTrue(press(on(buttons, rune)).contains("Kings honored"));
        }
        assertTrue(press(on(buttons, Blocks.BLUE_ICE)).contains("Puzzle complete!"));
        assertEquals("cleared", kingsController.puzzleState());

        // Frozen weights: the template's plates weigh 1 (packed ice), 2 (blue ice) and 3 (chiseled
        // deepslate); the runes under the pressed plates must weigh exactly four.
        DungeonRoomPlacement weights = puzzle(instance, "frozen_weights");
        List<BlockPos> plates = find(weights.bounds(), Blocks.STONE_PRESSURE_PLATE);
        assertEquals(3, plates.size());
        // The raider alone on chiseled deepslate weighs 3, giving 3/4.
        teleport(raider, on(plates, Blocks.CHISELED_DEEPSLATE));
        assertTrue(run("tick 20").contains("Weights: 3/4"));
        BlockPos ice = on(plates, Blocks.PACKED_ICE);
        // A skeleton summoned on the packed ice plate adds 1, bringing the weight to exactly 4.
        assertTrue(run("as DungeonRaider summon minecraft:skeleton " + ice.getX() + " " + ice.getY() + " " + ice.getZ()).contains("summoned"));
        assertTrue(run("tick 20").contains("Puzzle complete!"));

        // The encounter's two waves: two skeletons, then one stray plus one per player.
        DungeonRoomPlacement hall = room(instance, DungeonRoomRole.ENCOUNTER);
        teleport(raider, center(hall.bounds()).above());
        int arrows = TestPlayers.count(raider, Items.ARROW);
        BlockPos hallController = controllers(dungeons, hall.bounds(), DungeonControllerKind.ENCOUNTER).getFirst().getBlockPos();
        assertEquals(2, fight("DungeonRaider", "brivibex_encounter_" + hallController.asLong()));
        assertEquals(2, fight("DungeonRaider", "brivibex_encounter_" + hallController.asLong()));
        // Waits up to 40 ticks for the raider to hold exactly eight more arrows than before the
        // fights.
        awaitTicks(() -> TestPlayers.count(raider, Items.ARROW) == arrows + 8, 40);

        // Black ice gauntlet: the plate on packed ice in its middle wakes it and its volleys fly; the
        // plate on blue ice by the barrier disarms it.
        DungeonRoomPlacement gauntlet = puzzle(instance, "black_ice_gauntlet");
        DungeonControllerBlockEntity gauntletController = controllers(dungeons, gauntlet.bounds(), DungeonControllerKind.PUZZLE).getFirst();
        List<BlockPos> gauntletPlates = find(gauntlet.bounds(), Blocks.STONE_PRESSURE_PLATE);
        teleport(raider, on(gauntletPlates, Blocks.PACKED_ICE));
        // Stepping on the packed ice plate must first raise the puzzle's progress and then, within
        // 80 ticks, bring arrows tagged brivibex_gauntlet_arrow.
        awaitTicks(() -> gauntletController.puzzleProgress() > 0, 40);
        awaitTicks(() -> tagged("brivibex_gauntlet_arrow") > 0, 80);
        BlockPos barrier = gauntletController.puzzleBarriers().get(4);
        BlockPos disarm = gauntletPlates.stream().filter(plate -> dungeons.getBlockState(plate.below()).is(Blocks.BLUE_ICE)
                && plate.distSqr(barrier) <= 36).findFirst().orElseThrow();
        teleport(raider, disarm);
        awaitTicks(() -> gauntletController.puzzleState().equals("cleared"), 40);
        // Disarming the gauntlet turns that barrier into air.
        assertTrue(dungeons.getBlockState(barrier).isAir());

        // The boss wakes when a participant comes near; its death completes the dungeon.
        DungeonRoomPlacement bossRoom = room(instance, DungeonRoomRole.BOSS);
        // Standing just above the BOSS controller brings the raider near enough to wake the boss.
        teleport(raider, controllers(dungeons, bossRoom.bounds(), DungeonControllerKind.BOSS).getFirst().getBlockPos().above());
        awaitTicks(() -> state(instance).lifecycle() == DungeonLifecycle.BOSS_ACTIVE, 40);
        Entity boss = dungeons.getEntity(state(instance).progress().bossUuid().orElseThrow());
        // String.valueOf on the entity type gives the namespaced id compared here.
        assertEquals("minecraft:wither_skeleton", String.valueOf(boss.getType()));
        kill("DungeonRaider", boss);
        awaitTicks(() -> state(instance).lifecycle() == DungeonLifecycle.COMPLETED, 60);

        // The reward chest shows each eligible participant their own reward on the raider's client (which the
        // first player's client line takes back), where a click on the first slot takes it; others get none.
        BlockPos chest = DungeonBossRewardStructure.chestPosition(bossRoom);
        teleport(raider, chest.offset(1, 0, 0));
        run("as DungeonRaider hover 0 0");
        assertTrue(run("as DungeonRaider use " + chest.getX() + " " + chest.getY() + " " + chest.getZ()).contains("[DungeonRaider] menu: Dungeon Reward"));
        assertTrue(host.client().screen instanceof ContainerScreen);
        // The click position picks the first slot, and the taken reward then sits on the menu's
        // carried stack.
        run("as DungeonRaider click 168 77");
        ItemStack reward = raider.containerMenu.getCarried();
        assertEquals(BriviBexItems.GOLDEN_DRAGON, reward.getItem());
        assertEquals(2, reward.getCount());
        // Moved away from the chest, the raider has the menu and its screen closed; what it carried comes back.
        teleport(raider, chest.offset(9, 0, 0));
        run("tick");
        // Moving 9 blocks from the chest closes both the server menu and the client screen.
        assertEquals(null, raider.containerMenu);
        assertEquals(null, host.client().screen);
        run("key escape");
        // After escape, the carried stack is back in the inventory: both golden dragons are
        // counted.
        assertEquals(2, TestPlayers.count(raider, BriviBexItems.GOLDEN_DRAGON));
        // A second operator joins at the same spot; not having taken part, they get no reward.
        ServerPlayer onlooker = operator("DungeonOnlooker", 7600, 1000);
        teleport(onlooker, chest.offset(-1, 0, 0));
        assertTrue(run("as DungeonOnlooker use " + chest.getX() + " " + chest.getY() + " " + chest.getZ()).contains("No reward is available for you here."));
        host.leave("DungeonOnlooker");

        // The boss portal leads out to the gate; the empty dungeon is cleared and the gate cools down.
        BlockPos portal = DungeonBossRewardStructure.portalCells(bossRoom).stream().filter(DungeonBossRewardStructure.Cell::portal).findFirst().orElseThrow().position();
        assertTrue(dungeons.getBlockState(portal).is(BriviBexBlocks.WINTERFELL_CRYPTS_PORTAL));
        teleport(raider, portal);
        host.tick(1);
        assertEquals(overworld, raider.level());
        // The boss portal returns the raider to the same spot as the fog exit, two blocks south of
        // and one above the gate.
        assertEquals(new BlockPos(7600, 1, 1005), raider.blockPosition());
        awaitState(instance, DungeonLifecycle.COOLDOWN);
        // Once cooled down, the chest is gone from the dungeon level and the gate's portal block
        // at 7601, 2, 1003 is air.
        assertTrue(dungeons.getBlockState(chest).isAir());
        assertTrue(overworld.getBlockState(new BlockPos(7601, 2, 1003)).isAir());
        String cooling = run("as DungeonRaider use 7600 1 1003");
        // A gate in cooldown refuses use and names the time left.
        assertTrue(cooling.contains("This dungeon is on cooldown for "), cooling);
        host.leave("DungeonRaider");
    }

    // ---- helpers ----

    private String run(String line) {
        return host.run(line);
    }

    /** Joins an operator standing at x, 0, z of the overworld, facing south. */
    private ServerPlayer operator(String name, int x, int z) {
        ServerPlayer player = host.join(name);
        // The player is made an operator with a NameAndId built from its game profile, so the
        // admin commands are allowed.
        host.server().getPlayerList().op(new NameAndId(player.getGameProfile()));
        // Yaw 0 is what makes the player face south.
        player.teleportTo(overworld, x + 0.5, 0, z + 0.5, Set.of(), 0.0F, 0.0F, true);
        return player;
    }

    private void teleport(ServerPlayer player, BlockPos pos) {
        // This always teleports into the dungeon level; x and z are centred on the block while y
        // stays at its base.
        player.teleportTo(dungeons, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, Set.of(), 0.0F, 0.0F, true);
    }

    private String press(BlockPos button) {
        // This always acts as DungeonRaider, the player of the puzzle test.
        return run("as DungeonRaider use " + button.getX() + " " + button.getY() + " " + button.getZ());
    }

    private DungeonInstance state(DungeonInstance instance) {
        // The instance is read from the overworld's DungeonState by id; orElseThrow fails once it
        // has been removed.
        return DungeonState.get(overworld).instance(instance.id()).orElseThrow();
    }

    /** Ticks (giving the generator thread time) until the instance at the gate is READY. */
    private DungeonInstance awaitReady(BlockPos gate) {
        // The wait allows up to 400 ticks for an instance at that gate to reach READY.
        awaitTicks(() -> DungeonState.get(overworld).instances().stream()
                .anyMatch(value -> value.gatePosition().equals(gate) && value.lifecycle() == DungeonLifecycle.READY), 400);
        // This second lookup takes the first instance at the gate whatever its state, relying on
        // the wait above having seen it READY.
        return DungeonState.get(overworld).instances().stream().filter(value -> value.gatePosition().equals(gate)).findFirst().orElseThrow();
    }

    private void awaitState(DungeonInstance instance, DungeonLifecycle lifecycle) {
        awaitTicks(() -> state(instance).lifecycle() == lifecycle, 400);
    }

    private void awaitTicks(BooleanSupplier condition, int ticks) {
        // The condition is checked before each tick, so one that already holds costs no ticks. The
        // 2 ms sleep gives work outside the tick loop wall time between ticks.
        for (int tick = 0; tick < ticks && !condition.getAsBoolean(); tick++) {
            host.tick(1);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // The interrupt flag is set again and the loop goes on ticking.
                Thread.currentThread().interrupt();
            }
        }
        // One final check fails with the tick budget in the message.
        assertTrue(condition.getAsBoolean(), "not reached within " + ticks + " ticks");
    }

    /** Waits for the next wave tagged so and kills it; answers how many came. */
    private int fight(String player, String tag) {
        ServerLevel level = host.player(player).level();
        List<Entity> wave = new ArrayList<>();
        // The list is cleared on each try so only the latest scan counts; up to 60 ticks are
        // allowed for the first tagged mob.
        awaitTicks(() -> {
            wave.clear();
            level.getAllEntities().forEach(entity -> {
                if (entity instanceof Mob && entity.isAlive() && entity.entityTags().contains(tag)) {
                    wave.add(entity);
                }
            });
            return !wave.isEmpty();
        }, 60);
        // Ten more ticks let the rest of the wave spawn before a fresh scan collects every living
        // tagged mob; that scan's size is returned, not the first one's.
        host.tick(10);
        List<Entity> all = new ArrayList<>();
        level.getAllEntities().forEach(entity -> {
            if (entity instanceof Mob && entity.isAlive() && entity.entityTags().contains(tag)) {
                all.add(entity);
            }
        });
        all.forEach(entity -> kill(player, entity));
        return all.size();
    }

    private void kill(String player, Entity entity) {
        // Up to 200 attack commands are sent, stopping once the entity dies; the assertion fails
        // if it still lives.
        for (int hit = 0; hit < 200 && entity.isAlive(); hit++) {
            run("as " + player + " attack " + entity.getId());
        }
        assertFalse(entity.isAlive());
    }

    private static DungeonRoomPlacement room(DungeonInstance instance, DungeonRoomRole role) {
        // The rooms come from the instance as passed in, with no fresh lookup.
        return instance.rooms().stream().filter(room -> room.role() == role).findFirst().orElseThrow();
    }

    private DungeonRoomPlacement puzzle(DungeonInstance instance, String name) {
        // A room is matched by the end of its definition's path, so "kings_of_winter" finds it
        // under any namespace or folder.
        return state(instance).rooms().stream().filter(room -> room.definition().getPath().endsWith(name)).findFirst().orElseThrow();
    }

    /** The positions of the block in the box, in the order betweenClosed gives them. */
    private List<BlockPos> find(IntBox box, Block block) {
        List<BlockPos> found = new ArrayList<>();
        // betweenClosed includes both corners and reuses one mutable position, so each match is
        // stored as an immutable copy.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()))) {
            if (dungeons.getBlockState(pos).is(block)) {
                found.add(pos.immutable());
            }
        }
        return found;
    }

    /** The one of the positions that stands on the rune. */
    private BlockPos on(List<BlockPos> positions, Block rune) {
        // The position whose block below is the rune is chosen; orElseThrow fails if none stands
        // on it.
        return positions.stream().filter(pos -> dungeons.getBlockState(pos.below()).is(rune)).findFirst().orElseThrow();
    }

    /** How many living entities of the dungeon level carry the tag. */
    private int tagged(String tag) {
        List<Entity> found = new ArrayList<>();
        dungeons.getAllEntities().forEach(entity -> {
            // Unlike fight, this counts any living entity with the tag, not only mobs, so the
            // gauntlet's arrows count too.
            if (entity.isAlive() && entity.entityTags().contains(tag)) {
                found.add(entity);
            }
        });
        return found.size();
    }

    private static BlockPos center(IntBox box) {
        // Integer division rounds toward zero, so a box from 10 to 15 gives 12; y is the box's
        // minimum.
        return new BlockPos((box.minX() + box.maxX()) / 2, box.minY(), (box.minZ() + box.maxZ()) / 2);
    }

    private static List<DungeonControllerBlockEntity> controllers(ServerLevel level, IntBox box, DungeonControllerKind kind) {
        return controllers(level, new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()), kind);
    }

    private static List<DungeonControllerBlockEntity> controllers(ServerLevel level, BlockPos from, BlockPos to, DungeonControllerKind kind) {
        List<DungeonControllerBlockEntity> found = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            // The pattern match skips block entities that are not controllers, and the kind check
            // keeps only the asked kind.
            if (level.getBlockEntity(pos) instanceof DungeonControllerBlockEntity controller && controller.kind() == kind) {
                found.add(controller);
            }
        }
        return found;
    }

    /** Takes the first stack of dungeon keys out of the inventory. */
    private static ItemStack takeKey(ServerPlayer player) {
        // The whole first key stack is copied out and its slot emptied, so every key in that stack
        // moves to the returned copy.
        int slot = find(player, BriviBexItems.DUNGEON_KEY);
        ItemStack stack = player.getInventory().getItem(slot).copy();
        player.getInventory().setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    private static void hold(ServerPlayer player, ItemStack stack) {
        // Whatever the main hand held before is replaced.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    private static int find(ServerPlayer player, Item item) {
        // Returns the first slot holding the item, or -1 when no slot does.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(item)) {
                return slot;
            }
        }
        return -1;
    }

}
