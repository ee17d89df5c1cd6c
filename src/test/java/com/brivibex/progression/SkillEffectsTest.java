package com.brivibex.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.brivibex.BriviBexEffects;
import com.brivibex.BriviBexItems;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphicsExtractor;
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
import net.minecraft.world.inventory.Slot;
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
        Zombie zombie = EntityType.ZOMBIE.spawn(player.level(), player.blockPosition().offset(0, 0, 2), EntitySpawnReason.COMMAND);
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
        ServerLevel level = player.level();
        Zombie zombie = EntityType.ZOMBIE.spawn(level, player.blockPosition().offset(0, 0, 3), EntitySpawnReason.COMMAND);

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
        // The bonus arrow hits with its shot in the same tick and still lands its 4 + 0.5 (Trail Mark); the
        // cooled-down second shot does not get past the zombie's hurt cooldown.
        host.tick(3);
        assertEquals(11.0F, zombie.getHealth());
        zombie.discard();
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

    /** The frame position of a slot of the player's open menu, whose 176x166 panel lies in the middle of the 480x270 frame. */
    private static String slot(ServerPlayer player, int index) {
        Slot slot = player.containerMenu.slots.get(index);
        return (152 + slot.x + 8) + " " + (52 + slot.y + 8);
    }

    /** The player picks up what a slot of its open menu holds and puts it into another slot. */
    private static void move(Host host, ServerPlayer player, int from, int to) {
        host.run("as " + player.getGameProfile().name() + " click " + slot(player, from));
        host.run("as " + player.getGameProfile().name() + " click " + slot(player, to));
    }

    /** The frame row where the text shows in white, as a tooltip line draws it; -1 when it does not show. */
    private static int rowOf(BufferedImage frame, String text) {
        BufferedImage line = new BufferedImage(200, 12, BufferedImage.TYPE_INT_ARGB);
        new GuiGraphicsExtractor(line, null).text(null, text, 0, 0, 0xFFFFFFFF, false);
        for (int y = 0; y + line.getHeight() <= frame.getHeight(); y++) {
            search:
            for (int x = 0; x + line.getWidth() <= frame.getWidth(); x++) {
                for (int py = 0; py < line.getHeight(); py++) {
                    for (int px = 0; px < line.getWidth(); px++) {
                        if (line.getRGB(px, py) == 0xFFFFFFFF && frame.getRGB(x + px, y + py) != 0xFFFFFFFF) {
                            continue search;
                        }
                    }
                }
                return y;
            }
        }
        return -1;
    }

    @Test
    void cooksEarnAJobXpPerEightDishesCraftedAtATableOrTakenFromAFurnace() throws IOException {
        Host host = TestHost.host();
        ServerPlayer cook = skilled(host, "ProgCook", 2500, ProgressionKind.JOB, "cook");
        PlayerProgression progression = ProgressionState.get(host.server().overworld()).progressionFor(cook.getUUID());
        for (int seed = 1; !progression.activeQuestIds(ProgressionKind.JOB).containsAll(List.of("cook_prep_work", "cook_stoke_the_hearth", "cook_stock_the_pantry")); seed++) {
            progression.resetQuests(ProgressionKind.JOB, new Random(seed), progression.lastJobQuestResetEpochMillis() + PlayerProgression.QUEST_RESET_COOLDOWN_MS);
        }

        // Milk from a cow stocks the pantry.
        host.run("as ProgCook give minecraft:bucket");
        Cow cow = (Cow) summoned(cook, host.run("as ProgCook summon minecraft:cow 2500 0 302"));
        assertTrue(host.run("as ProgCook interact " + cow.getId()).contains("interact: Success"));
        assertTrue(cook.getMainHandItem().is(Items.MILK_BUCKET));
        assertEquals(1, progression.questProgress(ProgressionKind.JOB, "cook_stock_the_pantry"));
        cow.discard();
        cook.getInventory().clearContent();

        // At a crafting table, a row of three wheat stacks makes bread: each take counts, and the eighth pays a job XP.
        // (A client line first brings the client to the cook, so the menus it opens show there; one as the
        // first player gives it back at the end.)
        host.run("as ProgCook hover 0 0");
        host.run("as ProgCook give minecraft:crafting_table");
        host.run("as ProgCook use 2500 -1 302");
        for (int stack = 0; stack < 3; stack++) {
            host.run("as ProgCook give minecraft:wheat 8");
        }
        assertTrue(host.run("as ProgCook use 2500 0 302").contains("[ProgCook] menu: container.crafting"));
        for (int cell = 1; cell <= 3; cell++) {
            move(host, cook, 36 + cell, cell);
        }
        StringBuilder taken = new StringBuilder();
        for (int take = 0; take < 8; take++) {
            taken.append(host.run("as ProgCook click " + slot(cook, 0)));
        }
        assertTrue(taken.toString().contains("[ProgCook] action bar: +1 job XP") && taken.toString().contains("Prep Work 8/16"), taken.toString());
        assertEquals(8, cook.containerMenu.getCarried().getCount());
        assertEquals(1, progression.jobXp("cook"));

        // Without Spice Sense, a bread crafted with Haste Spice stays in the result slot.
        host.run("as ProgCook click " + slot(cook, 1) + " 1");
        host.run("as ProgCook click " + slot(cook, 10));
        host.run("as ProgCook give brivibex:haste_spice");
        move(host, cook, 37, 2);
        host.run("as ProgCook click " + slot(cook, 0));
        assertTrue(cook.containerMenu.getCarried().isEmpty() && cook.containerMenu.slots.get(0).getItem().is(Items.BREAD));
        host.run("as ProgCook key escape");
        assertEquals(8, TestPlayers.count(cook, Items.BREAD));

        // With it, the spiced bread is taken, and its tooltip names the spice below the bread's name.
        ServerPlayer spicer = skilled(host, "ProgSpicer", 2501, ProgressionKind.JOB, "cook", "cook_right", "cook_spice");
        host.run("as ProgSpicer hover 0 0");
        host.run("as ProgSpicer give minecraft:bread");
        host.run("as ProgSpicer give brivibex:haste_spice");
        host.run("as ProgSpicer use 2500 0 302");
        move(host, spicer, 38, 1);
        move(host, spicer, 37, 2);
        host.run("as ProgSpicer click " + slot(spicer, 0));
        ItemStack spiced = spicer.containerMenu.getCarried();
        assertTrue(CookSkillEffects.hasHasteSpiceBonus(spiced));
        String breadName = spiced.getHoverName().getString();
        host.run("as ProgSpicer click " + slot(spicer, 10));
        host.run("as ProgSpicer hover " + slot(spicer, 10));
        Path file = Path.of("target", "screenshots", "spiced-bread.png");
        host.run("as ProgSpicer screenshot " + file);
        BufferedImage frame = ImageIO.read(file.toFile());
        int name = rowOf(frame, breadName);
        assertTrue(name >= 0 && rowOf(frame, "Spiced: Haste when eaten") == name + 10, "tooltip rows " + name);

        // Seven silver stags make a silver moon at the same table.
        host.run("as ProgSpicer give brivibex:silver_stag 7");
        host.run("as ProgSpicer click " + slot(spicer, 37));
        for (int cell = 1; cell <= 7; cell++) {
            host.run("as ProgSpicer click " + slot(spicer, cell) + " 1");
        }
        host.run("as ProgSpicer click " + slot(spicer, 0));
        assertTrue(spicer.containerMenu.getCarried().is(BriviBexItems.SILVER_MOON));
        host.run("as ProgSpicer key escape");

        // A Hearty Meal bread eaten as the last of its stack gives 2 saturation beyond bread's 7.2.
        ServerPlayer hearty = skilled(host, "ProgHearty", 2501, ProgressionKind.JOB, "cook", "cook_left");
        host.run("as ProgHearty hover 0 0");
        host.run("as ProgHearty give minecraft:wheat 3");
        host.run("as ProgHearty use 2500 0 302");
        host.run("as ProgHearty click " + slot(hearty, 37));
        for (int cell = 1; cell <= 3; cell++) {
            host.run("as ProgHearty click " + slot(hearty, cell) + " 1");
        }
        move(host, hearty, 0, 37);
        host.run("as ProgHearty key escape");
        hearty.getFoodData().setFoodLevel(10);
        hearty.getFoodData().setSaturation(0.0F);
        host.run("as ProgHearty use");
        host.run("tick 31");
        assertEquals(9.2F, hearty.getFoodData().getSaturationLevel(), 1.0E-4F);

        // Beef smelted with coal in a furnace is cooked food when taken out.
        cook.getInventory().clearContent();
        host.run("as ProgCook hover 0 0");
        host.run("as ProgCook give minecraft:furnace");
        host.run("as ProgCook use 2502 -1 302");
        host.run("as ProgCook give minecraft:beef");
        host.run("as ProgCook give minecraft:coal");
        assertTrue(host.run("as ProgCook use 2502 0 302").contains("[ProgCook] menu: container.furnace"));
        move(host, cook, 31, 0);
        move(host, cook, 30, 1);
        host.run("tick 200");
        assertTrue(host.run("as ProgCook click " + slot(cook, 2)).contains("Stoke The Hearth 1/24"));
        assertTrue(cook.containerMenu.getCarried().is(Items.COOKED_BEEF));
        host.run("as ProgCook key escape");
        host.run("key escape");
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
