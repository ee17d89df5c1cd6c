/*
 * Checks limb health through real damage, heal and death on players and zombies in the host world.
 * It covers which body section a hit lands on, the loss of limbs and the effects and drops that
 * follow, regrowth by healing and reset on death. It also covers sync of the lost-limb mask to the
 * client, and how weapon, enchantment and critical hits scale limb damage. Each test works at its
 * own far-off coordinates with its own named players. Section health is read from the
 * LimbHealthState that LimbHealthSystem.stateFor returns, and the asserts rely on the object
 * fetched at the start showing later hits.
 */
package com.brivibex.limb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexEffects;
import com.brivibex.BriviBexEnchantments;
import com.brivibex.BriviBexItems;
import com.brivibex.TestHost;
import com.brivibex.client.limb.LimbClientData;
import com.brivibex.dungeon.DungeonService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Limb health as the damage, heal and death hooks drive it (the project code LivingEntityDamageMixin calls). */
class LimbHealthTest {
    /** An arrow flying along +z at the given height and sideways offset hits the victim (facing yaw 0). */
    private static void shoot(ServerLevel level, LivingEntity victim, LivingEntity shooter, double sideways, double height, float amount) {
        // The arrow starts one block on the victim's −z side at the chosen sideways and height
        // offsets and moves along +z; the hit comes as thrown damage naming that arrow and
        // shooter.
        Arrow arrow = new Arrow(level, shooter, new ItemStack(Items.ARROW), ItemStack.EMPTY);
        arrow.setPos(victim.getX() + sideways, victim.getY() + height, victim.getZ() - 1.0);
        arrow.setDeltaMovement(0.0, 0.0, 1.0);
        // Each shot comes after the last one's hurt cooldown.
        victim.invulnerableTime = 0;
        victim.hurtServer(level, victim.damageSources().thrown(arrow, shooter), amount);
    }

    private static Zombie zombieAt(ServerLevel level, int x, int z) {
        Zombie zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.TRIGGERED);
        zombie.setPos(x + 0.5, 0.0, z + 0.5);
        level.addFreshEntity(zombie);
        return zombie;
    }

    private static boolean dropped(ServerLevel level, LivingEntity victim, Item item) {
        for (Entity entity : level.getAllEntities()) {
            // Drops within three blocks, a squared distance under 9, count.
            if (entity instanceof ItemEntity drop && drop.getItem().is(item) && drop.distanceToSqr(victim) < 9.0) {
                return true;
            }
        }
        return false;
    }

    @Test
    void hitsCrippleLostLimbsDropFleshHealBackAndResetOnDeath() {
        Host host = TestHost.host();
        ServerPlayer victim = host.join("ProgLimbVictim");
        ServerPlayer archer = host.join("ProgLimbArcher");
        victim.teleportTo(2600.5, 0.0, 600.5);
        // The archer stands ten blocks toward −z, the side the arrows come from.
        archer.teleportTo(2600.5, 0.0, 590.5);
        ServerLevel level = victim.level();
        LimbHealthState state = LimbHealthSystem.stateFor(level, victim);

        // Zones by height and side: above 74% the head, above 40% an arm, below that a leg.
        shoot(level, victim, archer, 0.2, 0.3, 4.0F);
        assertEquals(11.0F, state.hp(LimbSection.LEFT_LEG));
        shoot(level, victim, archer, -0.2, 1.0, 4.0F);
        assertEquals(11.0F, state.hp(LimbSection.RIGHT_ARM));
        shoot(level, victim, archer, 0.0, 1.6, 4.0F);
        assertEquals(11.0F, state.hp(LimbSection.HEAD));

        // A leg at zero is lost: the player is crippled and drops human flesh; both legs raise the amplifier.
        victim.setHealth(20.0F);
        shoot(level, victim, archer, 0.2, 0.3, 15.0F);
        assertTrue(state.isMissing(LimbSection.LEFT_LEG));
        assertEquals(0, victim.getEffect(BriviBexEffects.CRIPPLED_MISSING_LEGS).getAmplifier());
        assertTrue(dropped(level, victim, BriviBexItems.HUMAN_FLESH));
        victim.setHealth(20.0F);
        shoot(level, victim, archer, -0.2, 0.3, 15.0F);
        assertEquals(1, victim.getEffect(BriviBexEffects.CRIPPLED_MISSING_LEGS).getAmplifier());
        assertFalse(victim.hasEffect(BriviBexEffects.CRIPPLED_MISSING_ARMS));

        // Healing adds the full amount to every injured section; a limb back at full health grows back.
        victim.heal(4.0F);
        assertEquals(15.0F, state.hp(LimbSection.HEAD));
        assertEquals(4.0F, state.hp(LimbSection.LEFT_LEG));
        assertTrue(state.isMissing(LimbSection.LEFT_LEG));
        victim.heal(11.0F);
        assertEquals(0, state.missingMask());
        assertFalse(victim.hasEffect(BriviBexEffects.CRIPPLED_MISSING_LEGS));

        // Death resets the limbs; the player respawns at the world spawn (a respawn point in the dungeon level was refused).
        victim.setRespawnPosition(new ServerPlayer.RespawnConfig(
                new LevelData.RespawnData(DungeonService.DUNGEON_LEVEL, new BlockPos(512, 65, 512), 0.0F, 0.0F), true), false);
        victim.setHealth(20.0F);
        // A 10-point arm hit leaves the state changed before the death.
        shoot(level, victim, archer, 0.2, 1.0, 10.0F);
        assertFalse(LimbHealthSystem.stateFor(level, victim).isClean());
        victim.hurtServer(level, victim.damageSources().generic(), 100.0F);
        assertTrue(LimbHealthSystem.stateFor(level, victim).isClean());
        assertFalse(victim.hasEffect(BriviBexEffects.CRIPPLED_MISSING_ARMS));
        // The respawn happens on this tick, and the host reports it in its output.
        assertTrue(host.run("tick").contains("[host] ProgLimbVictim respawned"));
        ServerPlayer respawned = host.player("ProgLimbVictim");
        // Respawning gives a new player object, so it is fetched again by name.
        assertTrue(respawned != victim && respawned.isAlive());
        assertEquals(level, respawned.level());
        assertEquals(BlockPos.ZERO, respawned.blockPosition());
        assertTrue(LimbHealthSystem.stateFor(level, respawned).isClean());
    }

    @Test
    void aMissingLimbReachesTheClientOfPlayersNearby() {
        Host host = TestHost.host();
        ServerPlayer player = host.player();
        Vec3 home = player.position();
        player.teleportTo(2950.5, 0.0, 950.5);
        ServerLevel level = player.level();
        Zombie zombie = zombieAt(level, 2953, 950);

        // 16 points exceed the arm's 15, so the left arm is lost; one tick lets the mask reach the
        // client.
        shoot(level, zombie, player, 0.2, 1.0, 16.0F);
        host.tick(1);
        assertEquals(LimbSection.LEFT_ARM.bit(), LimbClientData.missingMask(zombie.getId()));
        zombie.hurtServer(level, zombie.damageSources().generic(), 100.0F);
        host.tick(1);
        // After the kill and one more tick, the client mask is back to zero.
        assertEquals(0, LimbClientData.missingMask(zombie.getId()));
        zombie.discard();
        // Puts the host's player back where it started.
        player.teleportTo(home.x, home.y, home.z);
    }

    @Test
    void axesCripplingAndCriticalHitsDamageLimbsHarder() {
        Host host = TestHost.host();
        ServerPlayer attacker = host.join("ProgLimbAxe");
        attacker.teleportTo(2700.5, 0.0, 600.5);
        ServerLevel level = attacker.level();
        Zombie zombie = zombieAt(level, 2700, 602);
        LimbHealthState state = LimbHealthSystem.stateFor(level, zombie);
        DamageSource melee = attacker.damageSources().playerAttack(attacker);
        // Looking 20 degrees down from the eyes meets the zombie at arm height, away from the head.
        attacker.setXRot(20.0F);

        // Bare hand: the hit as it is. An axe adds 1, each Crippling level 1 more, and a falling crit multiplies by 1.5.
        // Each hit comes after the last one's hurt cooldown.
        zombie.hurtServer(level, melee, 1.0F);
        assertEquals(1.0F, lost(state));
        ItemStack axe = new ItemStack(Items.STONE_AXE);
        attacker.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, axe);
        zombie.invulnerableTime = 0;
        zombie.hurtServer(level, melee, 1.0F);
        // The axe adds 1: 1 + 1 = 2 more, 3 in all.
        assertEquals(3.0F, lost(state));
        axe.set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY.with(
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(BriviBexEnchantments.CRIPPLING), 2));
        zombie.invulnerableTime = 0;
        zombie.hurtServer(level, melee, 1.0F);
        // Crippling 2 adds 2 more: 1 + 1 + 2 = 4 more, 7 in all.
        assertEquals(7.0F, lost(state));
        // A fall distance above zero while off the ground is the vanilla condition for a critical
        // hit.
        attacker.fallDistance = 1.0;
        attacker.setOnGround(false);
        zombie.invulnerableTime = 0;
        zombie.hurtServer(level, melee, 1.0F);
        // Resets the fall state so the attacker's later hits are not critical.
        attacker.fallDistance = 0.0;
        attacker.setOnGround(true);
        // The crit multiplies: (1 + 1 + 2) × 1.5 = 6 more, 13 in all.
        assertEquals(13.0F, lost(state));
        zombie.discard();
    }

    private static float lost(LimbHealthState state) {
        float lost = 0.0F;
        for (LimbSection section : LimbSection.values()) {
            // Each section's loss is SECTION_MAX_HP minus its health, summed over every section.
            lost += LimbHealthState.SECTION_MAX_HP - state.hp(section);
        }
        return lost;
    }

    @Test
    void aLostHeadCostsSixHealthOrKills() {
        Host host = TestHost.host();
        ServerPlayer archer = host.join("ProgLimbHeadshot");
        archer.teleportTo(2800.5, 0.0, 590.5);
        ServerLevel level = archer.level();
        Zombie zombie = zombieAt(level, 2800, 600);
        LimbHealthState state = LimbHealthSystem.stateFor(level, zombie);

        // Height 1.7 on a zombie 1.95 tall is 87%, the head zone, so 10 points leave the head at
        // 5.
        shoot(level, zombie, archer, 0.0, 1.7, 10.0F);
        zombie.setHealth(16.0F);
        shoot(level, zombie, archer, 0.0, 1.7, 5.0F);
        // The 5-point hit takes the head to zero: 16 − 5 − 6 = 5 health left, and the head is
        // expected back at 15 and not lost.
        assertEquals(5.0F, zombie.getHealth());
        assertEquals(15.0F, state.hp(LimbSection.HEAD));
        assertFalse(state.isMissing(LimbSection.HEAD));

        zombie.setHealth(20.0F);
        shoot(level, zombie, archer, 0.0, 1.7, 15.0F);
        // 15 points plus the head's 6 make 21, more than the zombie's 20.
        assertTrue(zombie.isDeadOrDying());
        // Death resets the limbs; the headless corpse stays headless on the client.
        assertTrue(LimbHealthSystem.stateFor(level, zombie).isClean());
        // Unlike the server state, the client mask still has the head bit.
        assertTrue((LimbClientData.missingMask(zombie.getId()) & LimbSection.HEAD.bit()) != 0);
        assertTrue(dropped(level, zombie, Items.ZOMBIE_HEAD));
    }
}
