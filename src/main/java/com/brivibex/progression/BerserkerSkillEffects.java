/*
 * Applies the berserker class's skill effects, and hasSkill gates each one: berserker must be the
 * active class and the node must be allocated in the overworld's ProgressionState.
 * modifyMeleeDamage returns an adjusted hit amount, and the other entry points add effects, heal
 * the player or give a target Bleeding. Several of them depend on isAxe, a registry-path check on
 * the main-hand item. Fury Guard, Bloodlust and Red Mist each keep their own static map of
 * wall-clock ready times, keyed by player UUID.
 */
package com.brivibex.progression;

import com.brivibex.BriviBexEffects;
import com.brivibex.effect.BleedingMobEffect;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class BerserkerSkillEffects {
    private static final String BERSERKER_CLASS_ID = "berserker";
    private static final String BLOOD_RUSH_NODE_ID = "berserker_root";
    private static final String RECKLESS_SWING_NODE_ID = "berserker_left";
    private static final String FURY_GUARD_NODE_ID = "berserker_right";
    private static final String BLOODLUST_NODE_ID = "berserker_bloodlust";
    private static final String RENDING_BLOW_NODE_ID = "berserker_rending";
    private static final String NO_RETREAT_NODE_ID = "berserker_retreat";
    private static final String RED_MIST_NODE_ID = "berserker_top";

    private static final float RECKLESS_SWING_DAMAGE_BONUS = 1.0F;
    private static final float RECKLESS_SWING_HEALTH_THRESHOLD = 0.70F;
    private static final float NO_RETREAT_HEALTH_THRESHOLD = 0.30F;
    private static final float BLOODLUST_HEAL_AMOUNT = 2.0F;
    private static final int BLOOD_RUSH_SPEED_TICKS = 120;
    private static final int FURY_GUARD_RESISTANCE_TICKS = 120;
    private static final int RENDING_BLOW_BLEEDING_TICKS = 120;
    private static final int NO_RETREAT_STRENGTH_TICKS = 60;
    private static final int RED_MIST_STRENGTH_TICKS = 160;
    /**
     * These cooldowns are System.currentTimeMillis spans, not ticks: 20, 10 and 30 seconds.
     */
    private static final long FURY_GUARD_COOLDOWN_MS = 20000L;
    private static final long BLOODLUST_COOLDOWN_MS = 10000L;
    private static final long RED_MIST_COOLDOWN_MS = 30000L;

    /**
     * Each map stores the time at which a player may next use that skill; a missing entry reads as
     * 0, so the first use passes.
     */
    private static final Map<UUID, Long> furyGuardCooldowns = new HashMap<>();
    private static final Map<UUID, Long> bloodlustCooldowns = new HashMap<>();
    private static final Map<UUID, Long> redMistCooldowns = new HashMap<>();

    private BerserkerSkillEffects() {
    }

    public static void applyBloodRush(ServerPlayer player) {
        if (!hasSkill(player, BLOOD_RUSH_NODE_ID)) {
            return;
        }
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, BLOOD_RUSH_SPEED_TICKS, 0, false, true, true));
    }

    public static void applyFuryGuard(ServerPlayer player) {
        if (!hasSkill(player, FURY_GUARD_NODE_ID)) {
            return;
        }

        long now = System.currentTimeMillis();
        long readyAt = furyGuardCooldowns.getOrDefault(player.getUUID(), 0L);
        if (now < readyAt) {
            return;
        }

        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, FURY_GUARD_RESISTANCE_TICKS, 0, false, true, true));
        // The ready time is written only after a grant, so calls made during the cooldown do not
        // extend it.
        furyGuardCooldowns.put(player.getUUID(), now + FURY_GUARD_COOLDOWN_MS);
    }

    public static float modifyMeleeDamage(ServerPlayer attacker, DamageSource source, float amount) {
        if (hasSkill(attacker, RECKLESS_SWING_NODE_ID) && isAxe(attacker.getMainHandItem()) && isDirectMeleeAttack(attacker, source)) {
            // The bonus applies only at or below 70 percent health. Example with 20 max health: at
            // 14 health, 14 > 14 is false, so the hit gains +1; at 15 health it gains nothing.
            if (attacker.getHealth() > attacker.getMaxHealth() * RECKLESS_SWING_HEALTH_THRESHOLD) {
                return amount;
            }
            return amount + RECKLESS_SWING_DAMAGE_BONUS;
        }
        return amount;
    }

    public static void applyBloodlust(ServerPlayer player) {
        // Needs an axe in the main hand but no damage source, and heals 2 health at most once
        // every 10 seconds.
        if (!hasSkill(player, BLOODLUST_NODE_ID) || !isAxe(player.getMainHandItem())) {
            return;
        }

        long now = System.currentTimeMillis();
        long readyAt = bloodlustCooldowns.getOrDefault(player.getUUID(), 0L);
        if (now < readyAt) {
            return;
        }

        player.heal(BLOODLUST_HEAL_AMOUNT);
        bloodlustCooldowns.put(player.getUUID(), now + BLOODLUST_COOLDOWN_MS);
    }

    public static void applyRedMist(ServerPlayer player, LivingEntity killedEntity) {
        // Only kills of an entity that still has Bleeding count, and Rending Blow is one way to
        // apply that effect.
        if (!hasSkill(player, RED_MIST_NODE_ID) || !killedEntity.hasEffect(BriviBexEffects.BLEEDING)) {
            return;
        }

        long now = System.currentTimeMillis();
        long readyAt = redMistCooldowns.getOrDefault(player.getUUID(), 0L);
        if (now < readyAt) {
            return;
        }

        // Amplifier 1 means Strength II, for 160 ticks.
        player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, RED_MIST_STRENGTH_TICKS, 1, false, true, true));
        redMistCooldowns.put(player.getUUID(), now + RED_MIST_COOLDOWN_MS);
    }

    public static void applyRendingBlow(ServerPlayer attacker, LivingEntity target, DamageSource source) {
        // Bleeding immunity is checked first, so an immune target never gets the effect even when
        // every other condition holds.
        if (BleedingMobEffect.isImmuneToBleeding(target)
            || !hasSkill(attacker, RENDING_BLOW_NODE_ID)
            || !isAxe(attacker.getMainHandItem())
            || !isDirectMeleeAttack(attacker, source)) {
            return;
        }

        target.addEffect(new MobEffectInstance(BriviBexEffects.BLEEDING, RENDING_BLOW_BLEEDING_TICKS, 0, false, true, true), attacker);
    }

    public static void applyNoRetreat(ServerPlayer player) {
        // Acts only on every 20th tick of a living player; the 60-tick Strength outlasts that gap,
        // so it stays up while health is at or below 30 percent of max.
        if (player.tickCount % 20 != 0 || !player.isAlive() || !hasSkill(player, NO_RETREAT_NODE_ID)) {
            return;
        }

        if (player.getHealth() > player.getMaxHealth() * NO_RETREAT_HEALTH_THRESHOLD) {
            return;
        }

        player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, NO_RETREAT_STRENGTH_TICKS, 0, false, true, true));
    }

    private static boolean hasSkill(ServerPlayer player, String nodeId) {
        PlayerProgression progression = ProgressionState.get(player.level().getServer().overworld())
            .progressionFor(player.getUUID());
        return BERSERKER_CLASS_ID.equals(progression.activeClassId())
            && progression.allocatedSkillNodes(BERSERKER_CLASS_ID).contains(nodeId);
    }

    private static boolean isAxe(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        // Only a key path ending in _axe counts: iron_axe qualifies, but iron_pickaxe does not,
        // because k rather than an underscore comes before axe.
        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId != null && itemId.getPath().endsWith("_axe");
    }

    private static boolean isDirectMeleeAttack(ServerPlayer attacker, DamageSource source) {
        Entity direct = source.getDirectEntity();
        // A null direct entity counts as direct, as does the attacker itself.
        return direct == null || direct == attacker;
    }
}
