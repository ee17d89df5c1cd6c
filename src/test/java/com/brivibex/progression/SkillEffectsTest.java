package com.brivibex.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.brivibex.BriviBexEffects;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.FurnaceResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Class and job skills at work through the hooks that call them (events, and the mixins on the game's code). */
class SkillEffectsTest {
    /** A player at a spot of the area with the given owner active, a level more than it needs and the nodes allocated. */
    private static ServerPlayer skilled(Host host, String name, int x, ProgressionKind kind, String ownerId, String... nodes) {
        ServerPlayer player = host.join(name);
        player.teleportTo(x + 0.5, 0.0, 300.5);
        ProgressionState state = ProgressionState.get(host.server().overworld());
        if (kind == ProgressionKind.CLASS) {
            assertTrue(state.selectClass(player.getUUID(), ownerId).ok());
            assertTrue(state.addClassLevels(player.getUUID(), ownerId, nodes.length + 1).ok());
        } else {
            assertTrue(state.selectJob(player.getUUID(), ownerId).ok());
            assertTrue(state.addJobLevels(player.getUUID(), ownerId, nodes.length + 1).ok());
        }
        for (String node : nodes) {
            assertTrue(state.allocateSkill(player.getUUID(), kind, ownerId, node).ok(), node);
        }
        return player;
    }

    /** The entity a summon line made. */
    private static Entity summoned(ServerPlayer player, String output) {
        return player.level().getEntity(Integer.parseInt(output.replaceAll("(?s).*with id (\\d+).*", "$1")));
    }

    @Test
    void berserkerAxeSkillsAddDamageWhenHurtAndHealOnKillsWithACooldown() {
        Host host = TestHost.host();
        ServerPlayer player = skilled(host, "ProgBerserker", 2100, ProgressionKind.CLASS, "berserker", "berserker_left", "berserker_bloodlust", "berserker_right", "berserker_rending");
        host.run("as ProgBerserker give minecraft:stone_axe");

        // Reckless Swing: +1 melee damage with an axe once at 70% health or less.
        assertEquals(4.0F, BerserkerSkillEffects.modifyMeleeDamage(player, player.damageSources().playerAttack(player), 4.0F));
        player.setHealth(10.0F);
        assertEquals(5.0F, BerserkerSkillEffects.modifyMeleeDamage(player, player.damageSources().playerAttack(player), 4.0F));

        // Bloodlust: an enemy killed with an axe heals a heart, then rests for ten seconds.
        TestPlayers.kill(player, "minecraft:zombie");
        assertEquals(12.0F, player.getHealth());
        TestPlayers.kill(player, "minecraft:zombie");
        assertEquals(12.0F, player.getHealth());

        // Rending Blow: an axe hit from the console makes the target bleed.
        Zombie zombie = EntityType.ZOMBIE.spawn((ServerLevel) player.level(), player.blockPosition().offset(0, 0, 2), EntitySpawnReason.COMMAND);
        host.run("as ProgBerserker attack " + zombie.getId());
        assertTrue(zombie.hasEffect(BriviBexEffects.BLEEDING));
        zombie.discard();
    }

    @Test
    void wardensVolleyAddsOneArrowToAShotThenCoolsDown() {
        Host host = TestHost.host();
        ServerPlayer player = skilled(host, "ProgRanger", 2200, ProgressionKind.CLASS, "ranger",
                "ranger_left", "ranger_right", "ranger_trail", "ranger_snare", "ranger_quarry", "ranger_top");
        host.run("as ProgRanger give minecraft:bow");
        ServerLevel level = (ServerLevel) player.level();

        for (int shot = 0; shot < 2; shot++) {
            Arrow arrow = new Arrow(level, player, new ItemStack(Items.ARROW), player.getMainHandItem().copy());
            arrow.setDeltaMovement(0.0, 0.0, 2.0);
            level.addFreshEntity(arrow);
        }
        int arrows = 0;
        for (Entity entity : level.getAllEntities()) {
            arrows += entity instanceof AbstractArrow arrow && arrow.getOwner() == player ? 1 : 0;
        }
        assertEquals(3, arrows);
    }

    @Test
    void masonsEyeHastesStoneBreakingAndAnimalCareRewardsBreeding() {
        Host host = TestHost.host();
        ServerPlayer mason = skilled(host, "ProgMason", 2300, ProgressionKind.JOB, "builder", "builder_right");
        host.run("as ProgMason break 2300 -1 300");
        assertTrue(mason.hasEffect(MobEffects.HASTE));

        // Two cows fed wheat breed a calf (AnimalMixin credits the feeder): the parents and the young regenerate,
        // Raise The Stock counts every pair, and every second pair pays a job XP.
        ServerPlayer farmer = skilled(host, "ProgFarmer", 2400, ProgressionKind.JOB, "farmer", "farmer_right");
        PlayerProgression progression = ProgressionState.get(host.server().overworld()).progressionFor(farmer.getUUID());
        for (int seed = 1; !progression.activeQuestIds(ProgressionKind.JOB).contains("farmer_raise_the_stock"); seed++) {
            progression.resetQuests(ProgressionKind.JOB, new Random(seed), progression.lastJobQuestResetEpochMillis() + PlayerProgression.QUEST_RESET_COOLDOWN_MS);
        }
        host.run("as ProgFarmer give minecraft:wheat 4");
        List<Cow> cows = new ArrayList<>();
        for (int x = 2398; x <= 2404; x += 2) {
            cows.add((Cow) summoned(farmer, host.run("as ProgFarmer summon minecraft:cow " + x + " 0 302")));
        }
        assertTrue(host.run("as ProgFarmer interact " + cows.get(0).getId()).contains("interact: Success"));
        host.run("as ProgFarmer interact " + cows.get(1).getId());
        List<Cow> calves = farmer.level().getEntitiesOfClass(Cow.class, new AABB(farmer.blockPosition()).inflate(8.0), Cow::isBaby);
        assertEquals(1, calves.size());
        assertEquals(160, calves.getFirst().getEffect(MobEffects.REGENERATION).getDuration());
        assertTrue(cows.get(0).hasEffect(MobEffects.REGENERATION) && cows.get(1).hasEffect(MobEffects.REGENERATION));
        host.run("as ProgFarmer interact " + cows.get(2).getId());
        assertTrue(host.run("as ProgFarmer interact " + cows.get(3).getId()).contains("job XP"));
        assertEquals(2, progression.questProgress(ProgressionKind.JOB, "farmer_raise_the_stock"));
        assertEquals(1, progression.jobXp("farmer"));
        assertEquals(0, TestPlayers.count(farmer, Items.WHEAT));
        cows.forEach(Cow::discard);
        farmer.level().getEntitiesOfClass(Cow.class, new AABB(farmer.blockPosition()).inflate(8.0)).forEach(Cow::discard);
    }

    @Test
    void cooksEarnAJobXpPerEightDishesTakenFromTheFurnaceAndTheRestCarriesOver() {
        Host host = TestHost.host();
        ServerPlayer cook = skilled(host, "ProgCook", 2500, ProgressionKind.JOB, "cook");
        PlayerProgression progression = ProgressionState.get(host.server().overworld()).progressionFor(cook.getUUID());
        for (int seed = 1; !progression.activeQuestIds(ProgressionKind.JOB).containsAll(List.of("cook_stoke_the_hearth", "cook_stock_the_pantry")); seed++) {
            progression.resetQuests(ProgressionKind.JOB, new Random(seed), progression.lastJobQuestResetEpochMillis() + PlayerProgression.QUEST_RESET_COOLDOWN_MS);
        }

        // Milk from a cow stocks the pantry.
        assertTrue(progression.activeQuestIds(ProgressionKind.JOB).contains("cook_stock_the_pantry"));
        host.run("as ProgCook give minecraft:bucket");
        Cow cow = (Cow) summoned(cook, host.run("as ProgCook summon minecraft:cow 2500 0 302"));
        assertTrue(host.run("as ProgCook interact " + cow.getId()).contains("interact: Success"));
        assertTrue(cook.getMainHandItem().is(Items.MILK_BUCKET));
        assertEquals(1, progression.questProgress(ProgressionKind.JOB, "cook_stock_the_pantry"));
        cow.discard();

        // Cooked food taken out of a furnace's result slot: 11 dishes give 1 XP with 3 carried, 5 more give another.
        FurnaceResultSlot result = new FurnaceResultSlot(cook, new SimpleContainer(3), 2, 0, 0);
        result.onTake(cook, new ItemStack(Items.COOKED_BEEF, 11));
        assertEquals(1, progression.jobXp("cook"));
        result.onTake(cook, new ItemStack(Items.COOKED_BEEF, 5));
        assertEquals(2, progression.jobXp("cook"));
        assertEquals(16, progression.questProgress(ProgressionKind.JOB, "cook_stoke_the_hearth"));
    }

    @Test
    void aRaisedShieldBracesAgainstHitsAndHoldsTheLineUntilLowered() {
        Host host = TestHost.host();
        ServerPlayer guard = skilled(host, "ProgGuard", 2600, ProgressionKind.CLASS, "guard", "guard_left");
        host.run("as ProgGuard give minecraft:shield");
        Entity zombie = summoned(guard, host.run("as ProgGuard summon minecraft:zombie 2602 0 300"));

        host.run("as ProgGuard use");
        assertEquals(7.5F, GuardSkillEffects.modifyIncomingDamage(guard, 10.0F));
        host.run("tick 20");
        assertTrue(((LivingEntity) zombie).hasEffect(MobEffects.SLOWNESS));

        host.run("as ProgGuard release");
        assertEquals(10.0F, GuardSkillEffects.modifyIncomingDamage(guard, 10.0F));
        zombie.discard();
    }
}
