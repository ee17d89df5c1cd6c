/*
 * Applies the assassin class's skill effects to a server player, each one gated by hasSkill:
 * assassin must be the active class and the node must be allocated in the overworld's
 * ProgressionState. modifyMeleeDamage returns a changed hit amount, and the other entry points add
 * potion effects to the player or the target. Shadow Veil uses two static maps keyed by player
 * UUID, one for the previous crouch state and one for a wall-clock cooldown, and both exist only
 * in this process's memory.
 */
package com.brivibex.progression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class AssassinSkillEffects {
    private static final String ASSASSIN_CLASS_ID = "assassin";
    private static final String VANISH_NODE_ID = "assassin_root";
    private static final String BACKSTAB_NODE_ID = "assassin_left";
    private static final String POISON_EDGE_NODE_ID = "assassin_right";
    private static final String SILENT_STEP_NODE_ID = "assassin_step";
    private static final String CUTTHROAT_NODE_ID = "assassin_cutthroat";
    private static final String SHADOW_VEIL_NODE_ID = "assassin_veil";
    private static final String EXECUTION_NODE_ID = "assassin_top";

    private static final float BACKSTAB_DAMAGE_BONUS = 2.0F;
    private static final float CUTTHROAT_DAMAGE_BONUS = 2.0F;
    private static final float EXECUTION_DAMAGE_BONUS = 4.0F;
    private static final float CUTTHROAT_HEALTH_THRESHOLD = 0.30F;
    private static final float EXECUTION_HEALTH_THRESHOLD = 0.30F;
    /**
     * isBehindTarget compares its dot product against this value, and 0.5 is the cosine of 60
     * degrees, so the attacker must stand within 60 degrees either side of straight behind.
     */
    private static final double BACKSTAB_DOT_THRESHOLD = 0.5D;
    private static final int VANISH_INVISIBILITY_TICKS = 100;
    private static final int POISON_EDGE_POISON_TICKS = 80;
    private static final int SILENT_STEP_SPEED_TICKS = 60;
    private static final int SHADOW_VEIL_INVISIBILITY_TICKS = 100;
    /**
     * This is wall-clock milliseconds, unlike the tick durations above; 60000 is one minute.
     */
    private static final long SHADOW_VEIL_COOLDOWN_MS = 60000L;

    /**
     * Holds, for each player, the System.currentTimeMillis value when Shadow Veil is ready again;
     * a missing entry reads as 0, so the first trigger is never blocked.
     */
    private static final Map<UUID, Long> shadowVeilCooldowns = new HashMap<>();
    private static final Map<UUID, Boolean> shadowVeilWasCrouching = new HashMap<>();

    private AssassinSkillEffects() {
    }

    public static void applyVanish(ServerPlayer player) {
        if (!hasSkill(player, VANISH_NODE_ID)) {
            return;
        }

        // Invisibility at amplifier 0 for 100 ticks; the booleans are ambient off, particles
        // visible and icon shown.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, VANISH_INVISIBILITY_TICKS, 0, false, true, true));
    }

    /**
     * All three bonuses need isDirectMeleeAttack and stack independently. Example: a base of 6
     * against a poisoned target at 6 of 20 health, struck from behind, gives 6 + 2 + 2 + 4 = 14,
     * since 6 <= 20 * 0.30.
     */
    public static float modifyMeleeDamage(ServerPlayer attacker, LivingEntity target, DamageSource source, float amount) {
        if (!isDirectMeleeAttack(attacker, source)) {
            return amount;
        }

        float modifiedAmount = amount;
        if (hasSkill(attacker, BACKSTAB_NODE_ID) && isBehindTarget(attacker, target)) {
            modifiedAmount += BACKSTAB_DAMAGE_BONUS;
        }
        if (hasSkill(attacker, CUTTHROAT_NODE_ID) && target.getHealth() <= target.getMaxHealth() * CUTTHROAT_HEALTH_THRESHOLD) {
            modifiedAmount += CUTTHROAT_DAMAGE_BONUS;
        }
        if (hasSkill(attacker, EXECUTION_NODE_ID)
            && target.hasEffect(MobEffects.POISON)
            && target.getHealth() <= target.getMaxHealth() * EXECUTION_HEALTH_THRESHOLD) {
            modifiedAmount += EXECUTION_DAMAGE_BONUS;
        }

        return modifiedAmount;
    }

    public static void applyPoisonEdge(ServerPlayer attacker, LivingEntity target, DamageSource source) {
        if (!hasSkill(attacker, POISON_EDGE_NODE_ID) || !isDirectMeleeAttack(attacker, source)) {
            return;
        }

        target.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_EDGE_POISON_TICKS, 0, false, true, true), attacker);
    }

    public static void applySilentStep(ServerPlayer player) {
        // Acts only when the player's tickCount is a multiple of 20; the 60-tick Speed outlasts
        // that gap, so repeated calls keep it running while the player stays invisible.
        if (player.tickCount % 20 != 0 || !hasSkill(player, SILENT_STEP_NODE_ID)) {
            return;
        }

        if (!player.hasEffect(MobEffects.INVISIBILITY)) {
            return;
        }

        player.addEffect(new MobEffectInstance(MobEffects.SPEED, SILENT_STEP_SPEED_TICKS, 0, false, true, true));
    }

    public static void applyShadowVeil(ServerPlayer player) {
        boolean isCrouching = player.isShiftKeyDown();
        boolean wasCrouching = shadowVeilWasCrouching.getOrDefault(player.getUUID(), false);
        // The state is stored before the skill check, so the map holds this call's crouch state
        // whether or not the rest of the method runs.
        shadowVeilWasCrouching.put(player.getUUID(), isCrouching);

        // Triggers only on the tick the player starts crouching.
        if (!isCrouching || wasCrouching || !hasSkill(player, SHADOW_VEIL_NODE_ID)) {
            return;
        }

        long now = System.currentTimeMillis();
        long readyAt = shadowVeilCooldowns.getOrDefault(player.getUUID(), 0L);
        if (now < readyAt) {
            return;
        }

        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, SHADOW_VEIL_INVISIBILITY_TICKS, 0, false, true, true));
        // The cooldown starts when the veil is granted: if it triggers at time t, the next trigger
        // is allowed from t + 60000 ms.
        shadowVeilCooldowns.put(player.getUUID(), now + SHADOW_VEIL_COOLDOWN_MS);
    }

    private static boolean hasSkill(ServerPlayer player, String nodeId) {
        // Progression is always read from the overworld's state, so every dimension shares one
        // record per UUID.
        PlayerProgression progression = ProgressionState.get(player.level().getServer().overworld())
            .progressionFor(player.getUUID());
        return ASSASSIN_CLASS_ID.equals(progression.activeClassId())
            && progression.allocatedSkillNodes(ASSASSIN_CLASS_ID).contains(nodeId);
    }

    private static boolean isDirectMeleeAttack(ServerPlayer attacker, DamageSource source) {
        Entity direct = source.getDirectEntity();
        // A null direct entity counts as direct, and so does the attacker itself; any other direct
        // entity makes the hit ineligible.
        return direct == null || direct == attacker;
    }

    private static boolean isBehindTarget(ServerPlayer attacker, LivingEntity target) {
        double dx = attacker.getX() - target.getX();
        double dz = attacker.getZ() - target.getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        // An attacker at the target's horizontal position gives no direction, and dividing by a
        // near-zero length would blow up, so this returns false.
        if (length < 0.0001D) {
            return false;
        }

        // Unit vector pointing opposite to the target's facing direction.
        double backwardX = Math.sin(Math.toRadians(target.getYRot()));
        double backwardZ = -Math.cos(Math.toRadians(target.getYRot()));
        // Example: at yaw 0 the target faces +Z, so backward is (0, -1); an attacker 2 blocks
        // toward -Z gives a dot of 1 (behind), and one 2 blocks toward +X gives 0 (beside).
        double dot = (dx / length) * backwardX + (dz / length) * backwardZ;
        return dot >= BACKSTAB_DOT_THRESHOLD;
    }
}
