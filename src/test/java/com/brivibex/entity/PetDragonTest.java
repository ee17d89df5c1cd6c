/*
 * Drives a pet dragon on the test host through player interactions and host commands: one test
 * tames, feeds, sits, follows and fights, the other runs the admin level-up command and checks the
 * attributes each stage rebuilds. Each test spawns its dragon at its own far coordinates and
 * discards it at the end.
 */
package com.brivibex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexEntities;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Taming, feeding, growth, sitting, following, defending, breath and the admin level-up. */
class PetDragonTest {
    /** Taming by food, feeding to the gate, growing, sitting, and breath only from stage 2. */
    @Test
    void tameFeedGrowSitAndBreatheFromStageTwo() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        ServerPlayer owner = TestPlayers.playerAt("DragonOwner", 10020.5, 20.5);
        PetDragonEntity dragon = BriviBexEntities.PET_DRAGON.spawn(level, new BlockPos(10022, 0, 20), EntitySpawnReason.SPAWN_ITEM_USE);
        dragon.setVariant(DragonVariant.BLACK_DREAD);

        // Taming is a chance roll, so up to 60 tries are made, refilling the hand each time; every
        // try, failed or not, must use up the porkchop.
        int tries = 0;
        while (!dragon.isTame() && tries++ < 60) {
            owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PORKCHOP, 1));
            dragon.interact(owner, InteractionHand.MAIN_HAND);
            assertTrue(owner.getMainHandItem().isEmpty(), "every taming try eats the food");
        }
        assertTrue(dragon.isTame() && dragon.isOwnedBy(owner));
        // Once the dragon is tame, bread is refused and left in the hand.
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD, 1));
        dragon.interact(owner, InteractionHand.MAIN_HAND);
        assertFalse(owner.getMainHandItem().isEmpty(), "other food is not eaten");

        // Five cooked porkchops bring growth XP to 25, stage 1's first gate, where the dragon
        // turns hungry for growth.
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COOKED_PORKCHOP, 64));
        for (int feed = 0; feed < 5; feed++) {
            dragon.interact(owner, InteractionHand.MAIN_HAND);
        }
        assertEquals(25, dragon.growthXp());
        assertTrue(dragon.isHungryForGrowth());
        // A sixth feed at the gate passes it: hunger clears, the gate index goes to 1 and a
        // 24000-tick cooldown starts.
        dragon.interact(owner, InteractionHand.MAIN_HAND);
        assertFalse(dragon.isHungryForGrowth());
        assertEquals(1, dragon.hungerGate());
        assertEquals(24000, dragon.gateCooldownTicks());
        // Feeding still adds XP during that cooldown, taking it from 25 to 30.
        dragon.interact(owner, InteractionHand.MAIN_HAND);
        assertEquals(30, dragon.growthXp());

        // A sneaking owner with an empty hand toggles sitting by interacting.
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.run("as DragonOwner sneak");
        host.run("as DragonOwner interact " + dragon.getId());
        assertTrue(dragon.isOrderedToSit());
        // The owner moves 30 blocks east; after 5 ticks a sitting dragon must still be over 20
        // blocks away.
        owner.setPos(10050.5, 0.0, 20.5);
        host.run("tick 5");
        assertTrue(dragon.distanceTo(owner) > 20.0, "a sitting dragon stays");
        host.run("as DragonOwner interact " + dragon.getId());
        host.run("as DragonOwner unsneak");
        assertFalse(dragon.isOrderedToSit());
        // Within 5 ticks of standing up, the dragon must close to under 12 blocks.
        host.run("tick 5");
        assertTrue(dragon.distanceTo(owner) < 12.0, "a standing dragon follows its owner");

        // A zombie hurts the owner and the dragon is placed a block from the owner, so a single
        // tick must be enough for it to target the zombie.
        Zombie zombie = EntityType.ZOMBIE.spawn(level, new BlockPos(10050, 0, 27), EntitySpawnReason.COMMAND);
        owner.hurtServer(level, zombie.damageSources().mobAttack(zombie), 1.0F);
        dragon.setPos(10050.5, 1.0, 21.5);
        host.run("tick 1");
        assertEquals(zombie, dragon.getTarget(), "the dragon defends its owner");
        assertEquals(zombie.getMaxHealth(), zombie.getHealth(), "no breath at stage 1");
        // Raising the stage to 2 must bring the breath: on the next tick the zombie is hurt or
        // dead.
        dragon.setGrowthStage(2);
        host.run("tick 1");
        assertTrue(zombie.getHealth() < zombie.getMaxHealth() || !zombie.isAlive(), "breath from stage 2");
        zombie.discard();
        dragon.discard();
    }

    /** The admin level-up and the per-stage attributes: the level-up command, its refusals and the stats it rebuilds. */
    @Test
    void adminLevelUpGrowsTheDragonAndItsAttributes() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        PetDragonEntity dragon = BriviBexEntities.PET_DRAGON.spawn(level, new BlockPos(10030, 0, 30), EntitySpawnReason.SPAWN_ITEM_USE);
        dragon.setVariant(DragonVariant.ASHFANG);
        // At stage 1, max health is 20% of 220, floored at 12, which gives 44.
        assertEquals(Math.max(12.0, 220.0 * 0.20), dragon.getAttributeValue(Attributes.MAX_HEALTH), 1e-6);
        // Setting half health here lets the later check confirm that the ratio is kept.
        dragon.setHealth(dragon.getMaxHealth() / 2);

        // Two steps take stage 1 to 3, where max health is 220 × 0.55 = 121, attack is 13 × 0.55 ×
        // 0.55 ≈ 3.93 and flying speed is 0.24 × 0.75 = 0.18.
        String reply = host.run("/brivibex dragon levelup " + dragon.getUUID() + " 2");
        assertTrue(reply.contains("grew from stage 1 to stage 3"), reply);
        assertEquals(3, dragon.growthStage());
        assertEquals(220.0 * 0.55, dragon.getAttributeValue(Attributes.MAX_HEALTH), 1e-6);
        assertEquals(dragon.getMaxHealth() / 2, dragon.getHealth(), 1e-3, "the health ratio is kept");
        assertEquals(13.0 * 0.55 * 0.55, dragon.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(0.24 * 0.75, dragon.getAttributeValue(Attributes.FLYING_SPEED), 1e-6);

        // Four steps from stage 3 stop at 5; with no count, the top stage still reports 5 to 5,
        // while an explicit 5 at the top, a player's UUID and a non-admin caller grow nothing.
        assertTrue(host.run("/brivibex dragon levelup " + dragon.getUUID() + " 4").contains("stage 3 to stage 5"));
        assertTrue(host.run("/brivibex dragon levelup " + dragon.getUUID()).contains("stage 5 to stage 5"));
        assertFalse(host.run("/brivibex dragon levelup " + dragon.getUUID() + " 5").contains("grew"));
        assertTrue(host.run("/brivibex dragon levelup " + host.player().getUUID()).contains("not a pet dragon"));
        TestPlayers.playerAt("DragonStranger", 10030.5, 34.5);
        assertFalse(host.run("as DragonStranger /brivibex dragon levelup " + dragon.getUUID()).contains("grew"));
        assertEquals(5, dragon.growthStage());
        dragon.discard();
    }
}
