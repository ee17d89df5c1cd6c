/*
 * Tests drive the progression system through the test host the way players and admins would:
 * screen keys and clicks, console commands, and kill and block-break helpers. They then check the
 * results on PlayerProgression, ProgressionState and the client snapshot. Every test takes the
 * host from TestHost and reads the one ProgressionState kept with the overworld. Players therefore
 * share state across tests, which is why the default player's class and job are reset before the
 * screen tests. Players added by joinAt stand at their own x coordinates so their kills and broken
 * blocks stay apart.
 */
package com.brivibex.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;

import com.brivibex.BriviBexItems;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.client.progression.ProgressionClientData;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Classes, jobs, quests, XP and the admin command, run as players and admins run them in the host. */
class ProgressionJobsTest {
    /**
     * The state is fetched from the overworld, so every call with the same host reaches the same
     * stored progressions.
     */
    private static ProgressionState state(Host host) {
        return ProgressionState.get(host.server().overworld());
    }

    private static ServerPlayer joinAt(Host host, String name, int x, int z) {
        // The player is placed at the centre of block column (x, z) at height 0, which the break
        // and water steps below rely on.
        ServerPlayer player = TestPlayers.player(name);
        player.teleportTo(x + 0.5, 0.0, z + 0.5);
        return player;
    }

    /** Redraws the player's quests of a kind until the wanted one is among them. */
    private static void draw(PlayerProgression progression, ProgressionKind kind, String questId) {
        // Seeds 1, 2, 3 and so on are tried in turn, so the draw that succeeds is the same on
        // every run.
        for (int seed = 1; !progression.activeQuestIds(kind).contains(questId); seed++) {
            // Class and job quests keep separate reset times. Passing the last one plus exactly
            // QUEST_RESET_COOLDOWN_MS as the current time clears the cooldown check on each
            // redraw.
            long lastReset = kind == ProgressionKind.CLASS ? progression.lastQuestResetEpochMillis() : progression.lastJobQuestResetEpochMillis();
            assertTrue(progression.resetQuests(kind, new Random(seed), lastReset + PlayerProgression.QUEST_RESET_COOLDOWN_MS).ok());
        }
    }

    @Test
    void classJobScreenSelectsAllocatesResetsQuestsAndResetsClassAndJob() {
        Host host = TestHost.host();
        ServerPlayer player = host.player();
        state(host).resetClass(player.getUUID());
        state(host).resetJob(player.getUUID());
        PlayerProgression progression = state(host).progressionFor(player.getUUID());

        // The screen asks for the player's snapshot, which comes on the next tick.
        host.run("key J");
        host.run("tick");
        // The class is chosen and confirmed before the job, both on the one screen, and each
        // confirmation updates the server progression at once.
        host.run("click Warrior");
        host.run("click Confirm Class");
        host.run("click Farmer");
        host.run("click Confirm Job");
        assertEquals("warrior", progression.activeClassId());
        assertEquals("farmer", progression.activeJobId());
        assertEquals("warrior", ProgressionClientData.snapshot().activeClassId());
        // Selecting a class gives the player three class quests.
        assertEquals(3, progression.activeQuestIds(ProgressionKind.CLASS).size());

        // A point from the admin command, spent in the skill tree that opens from the active class tile.
        host.run("/brivibex class addlevel Player warrior 1");
        // The screen is closed and opened again before the class tile is clicked.
        host.run("key escape");
        host.run("key J");
        host.run("click Warrior");
        host.run("click Shield Breaker");
        // The root node stays allocated and the spent point adds warrior_left, leaving 0 points in
        // the snapshot.
        assertEquals(List.of("warrior_root", "warrior_left"), progression.allocatedSkillNodes("warrior"));
        assertEquals(0, ProgressionClientData.snapshot().classes().stream()
                .filter(view -> view.id().equals("warrior")).findFirst().orElseThrow().availableSkillPoints());

        // Quest reset from the quest screen draws a new set and starts the cooldown.
        host.run("click Back");
        host.run("click Quests");
        host.run("click ↻");
        // The reset time starts at 0, so a positive value shows the ↻ click went through.
        assertTrue(progression.lastQuestResetEpochMillis() > 0L);

        // Resetting the class costs its level after a confirmation; then the only reset left is the job's.
        host.run("click Back");
        host.run("click Reset");
        host.run("click Yes");
        assertEquals("", progression.activeClassId());
        assertEquals(0, progression.classLevel("warrior"));
        // After the class reset, level 0 and a root-only allocation show that both the level and
        // its spent nodes are gone.
        assertEquals(List.of("warrior_root"), progression.allocatedSkillNodes("warrior"));
        host.run("click Reset");
        // The second Reset asks for no confirmation here: the job clears at once.
        assertEquals("", progression.activeJobId());
        host.run("key escape");
    }

    @Test
    void theClassListScrollsToTheClassesBelowIt() {
        Host host = TestHost.host();
        ServerPlayer player = host.player();
        state(host).resetClass(player.getUUID());
        host.run("key J");
        // Before scrolling, Assassin lies below the visible list, so the click reports that no
        // such widget exists.
        assertTrue(host.run("click Assassin").contains("no widget Assassin"));
        // The Warrior button is found only for its position, which places the scroll over the
        // list.
        AbstractWidget warrior = (AbstractWidget) host.client().screen.children().stream()
                .filter(child -> child instanceof AbstractWidget widget && widget.getMessage().getString().equals("Warrior"))
                .findFirst().orElseThrow();
        // A delta of -1 at a point 4 pixels inside the Warrior button scrolls the list down.
        host.run("scroll " + (warrior.getX() + 4) + " " + (warrior.getY() + 4) + " -1");
        host.run("click Assassin");
        host.run("click Confirm Class");
        assertEquals("assassin", state(host).progressionFor(player.getUUID()).activeClassId());
        // The class is reset again so that later tests using the default player start with none.
        state(host).resetClass(player.getUUID());
        host.run("key escape");
    }

    @Test
    void enemyKillsPayClassXpQuestRewardsAndALevelUpTitle() {
        Host host = TestHost.host();
        ServerPlayer player = joinAt(host, "ProgKiller", 2100, 100);
        ProgressionState state = state(host);
        assertTrue(state.selectClass(player.getUUID(), "guard").ok());
        PlayerProgression progression = state.progressionFor(player.getUUID());
        draw(progression, ProgressionKind.CLASS, "zombie_patrol");
        state.recordQuestProgress(player.getUUID(), ProgressionKind.CLASS, "zombie_patrol", 4);
        // Worked numbers: 20 added XP, plus 5 from the fifth zombie, plus 75 from the quest makes
        // 100, which must be exactly one level's worth, since the test expects level 1 with 0 XP
        // left.
        assertTrue(state.addActiveClassXp(player.getUUID(), 20).ok());

        // The fifth zombie completes Zombie Patrol: 5 kill XP and 75 quest XP reach level 1 with 0 left.
        String out = TestPlayers.kill(player, "minecraft:zombie");
        assertTrue(out.contains("[ProgKiller] action bar: +5 class XP"), out);
        assertTrue(out.contains("Zombie Patrol"), out);
        assertTrue(out.contains("[ProgKiller] title: Class Level Up"), out);
        assertTrue(out.contains("[ProgKiller] sound: brivibex:progression.level_up"), out);
        assertEquals(1, progression.classLevel("guard"));
        assertEquals(0, progression.classXp("guard"));
        // The eight silver stags are counted after the quest completes.
        assertEquals(8, TestPlayers.count(player, BriviBexItems.SILVER_STAG));

        // A pig is no enemy: no XP and nothing said.
        assertFalse(TestPlayers.kill(player, "minecraft:pig").contains("class XP"));
        assertEquals(0, progression.classXp("guard"));
    }

    @Test
    void killQuestsMatchTheirMobListWeaponDayAndSwimming() {
        Host host = TestHost.host();
        ServerPlayer player = joinAt(host, "ProgMatcher", 2200, 100);
        ProgressionState state = state(host);
        assertTrue(state.selectClass(player.getUUID(), "guard").ok());
        PlayerProgression progression = state.progressionFor(player.getUUID());

        draw(progression, ProgressionKind.CLASS, "guard_shield_wall");
        // The spider kill does not count toward guard_shield_wall, but the skeleton kill does, so
        // progress is 1.
        TestPlayers.kill(player, "minecraft:spider");
        TestPlayers.kill(player, "minecraft:skeleton");
        assertEquals(1, progression.questProgress("guard_shield_wall"));

        // Night quests count only at night: ticks 12000 to 23999 of the overworld's day.
        draw(progression, ProgressionKind.CLASS, "bones_in_the_dark");
        // The expectation follows the clock at test time. For example, 36500 % 24000 = 12500,
        // which is at least 12000, so it is night and the kill counts.
        boolean night = player.level().getOverworldClockTime() % 24000L >= 12000L;
        TestPlayers.kill(player, "minecraft:skeleton");
        assertEquals(night ? 1 : 0, progression.questProgress("bones_in_the_dark"));

        // Weapons are told by the item path: an axe quest counts kills with an axe in hand only.
        assertTrue(state.resetClass(player.getUUID()).ok());
        assertTrue(state.selectClass(player.getUUID(), "berserker").ok());
        draw(progression, ProgressionKind.CLASS, "berserker_no_retreat");
        TestPlayers.kill(player, "minecraft:zombie");
        assertEquals(0, progression.questProgress("berserker_no_retreat"));
        // The zombie kill before this line had no axe in hand and counted 0.
        host.run("as ProgMatcher give minecraft:stone_axe");
        TestPlayers.kill(player, "minecraft:zombie");
        assertEquals(1, progression.questProgress("berserker_no_retreat"));

        draw(progression, ProgressionKind.CLASS, "deep_water_trial");
        TestPlayers.kill(player, "minecraft:zombie");
        assertEquals(0, progression.questProgress("deep_water_trial"));
        // Flag 3 updates neighbours and clients. The water stands only for the one kill and is set
        // back to air so the spot is dry again.
        player.level().setBlock(player.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
        TestPlayers.kill(player, "minecraft:zombie");
        player.level().setBlock(player.blockPosition(), Blocks.AIR.defaultBlockState(), 3);
        assertEquals(1, progression.questProgress("deep_water_trial"));
    }

    @Test
    void aHitWhileFallingFromAJumpIsCriticalAndOneOnTheGroundIsNot() {
        Host host = TestHost.host();
        ServerPlayer player = joinAt(host, "ProgJumper", 2250, 100);
        ProgressionState state = state(host);
        assertTrue(state.selectClass(player.getUUID(), "guard").ok());
        PlayerProgression progression = state.progressionFor(player.getUUID());
        draw(progression, ProgressionKind.CLASS, "sure_strikes");

        host.run("as ProgJumper key space");
        // Waits at most 20 ticks after the jump for the fall to begin, when fallDistance becomes
        // non-zero.
        for (int tick = 0; tick < 20 && player.fallDistance == 0.0; tick++) {
            host.run("tick");
        }
        TestPlayers.kill(player, "minecraft:zombie");
        // A kill while falling counts as a critical hit for sure_strikes.
        assertEquals(1, progression.questProgress("sure_strikes"));
        // Waits at most 40 ticks for landing, after which fallDistance is back at 0 and a hit is
        // no longer critical.
        for (int tick = 0; tick < 40 && !player.onGround(); tick++) {
            host.run("tick");
        }
        assertEquals(0.0, player.fallDistance);
        TestPlayers.kill(player, "minecraft:zombie");
        assertEquals(1, progression.questProgress("sure_strikes"));
        host.run("move 0 0");
    }

    @Test
    void workPaysJobXpForEveryEighthBuilderBlockAndFeedsObjectiveQuests() {
        Host host = TestHost.host();
        ServerPlayer player = joinAt(host, "ProgBuilder", 2300, 100);
        ProgressionState state = state(host);
        assertTrue(state.selectJob(player.getUUID(), "builder").ok());
        PlayerProgression progression = state.progressionFor(player.getUUID());
        draw(progression, ProgressionKind.JOB, "job_hard_shift");

        StringBuilder out = new StringBuilder();
        // Eight blocks at y -1, x 2300 to 2307, under the player's row: 8 breaks pay 1 job XP, and
        // each counts once toward job_hard_shift.
        for (int i = 0; i < 8; i++) {
            out.append(host.run("as ProgBuilder break " + (2300 + i) + " -1 100"));
        }
        assertEquals(1, progression.jobXp("builder"));
        assertTrue(out.toString().contains("[ProgBuilder] action bar: +1 job XP"), out.toString());
        assertEquals(8, progression.questProgress(ProgressionKind.JOB, "job_hard_shift"));
    }

    @Test
    void adminClassCommandAddsAndSetsLevelsForOperatorsOnly() {
        Host host = TestHost.host();
        ServerPlayer target = joinAt(host, "ProgAdminTarget", 2400, 100);
        // This second player is joined without operator rights, to issue the command that must
        // fail.
        joinAt(host, "ProgNotOp", 2400, 110);
        PlayerProgression progression = state(host).progressionFor(target.getUUID());

        assertTrue(host.run("/brivibex class addlevel ProgAdminTarget ranger 3").contains("Added 3 levels to ProgAdminTarget in class ranger."));
        assertEquals(3, progression.classLevel("ranger"));
        assertTrue(host.run("/brivibex class setlevel ProgAdminTarget ranger 1").contains("Set ProgAdminTarget's ranger level to 1."));
        assertEquals(1, progression.classLevel("ranger"));
        // For knight the reply has no "Set " confirmation: the command rejects that class id.
        assertFalse(host.run("/brivibex class setlevel ProgAdminTarget knight 1").contains("Set "));
        host.run("as ProgNotOp /brivibex class setlevel ProgAdminTarget ranger 9");
        // The non-operator's setlevel 9 leaves the level at 1.
        assertEquals(1, progression.classLevel("ranger"));
    }
}
