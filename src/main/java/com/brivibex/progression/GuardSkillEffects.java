/*
 * Applies the guard class's passive skill effects to server players. Each effect is gated by
 * hasSkill, which requires guard to be the active class and the named node to be allocated, and
 * most also require blocking with a vanilla shield. Per-player timing lives in static maps keyed
 * by UUID that hold wall-clock deadlines in milliseconds; a missing entry means ready. Counter
 * step spans three calls: prepareCounterStep opens a five-second window, modifyMeleeDamage adds
 * its bonus while the window is open, and applyCounterStep closes the window and pushes the
 * target. The bonus therefore reaches a hit only if modifyMeleeDamage runs before
 * applyCounterStep.
 */
package com.brivibex.progression;

import com.brivibex.house.House;
import com.brivibex.house.HouseState;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

public final class GuardSkillEffects {
    private static final String GUARD_CLASS_ID = "guard";
    private static final String BRACE_NODE_ID = "guard_root";
    private static final String HOLD_LINE_NODE_ID = "guard_left";
    private static final String COUNTER_STEP_NODE_ID = "guard_right";
    private static final String SHIELD_WALL_NODE_ID = "guard_wall";
    private static final String PROTECTORS_STAND_NODE_ID = "guard_protector";
    private static final String UNBROKEN_NODE_ID = "guard_unbroken";
    private static final String STONEWALL_NODE_ID = "guard_top";

    /**
     * Blocked damage is scaled by this factor, so an 8-point hit becomes 6.
     */
    private static final float BRACE_BLOCKING_DAMAGE_MULTIPLIER = 0.75F;
    private static final float COUNTER_STEP_DAMAGE_BONUS = 1.0F;
    private static final float SHIELD_WALL_MIN_DAMAGE = 4.0F;
    private static final float STONEWALL_MIN_DAMAGE = 4.0F;
    private static final float UNBROKEN_HEALTH_THRESHOLD = 0.30F;

    /**
     * Durations are in ticks. The periodic skills refresh every 20 ticks, so a 60-tick effect
     * stays up without gaps while its condition holds.
     */
    private static final int HOLD_LINE_SLOWNESS_TICKS = 60;
    private static final int SHIELD_WALL_RESISTANCE_TICKS = 120;
    private static final int PROTECTORS_STAND_RESISTANCE_TICKS = 60;
    private static final int UNBROKEN_ABSORPTION_TICKS = 600;
    private static final int STONEWALL_ABSORPTION_TICKS = 160;

    /**
     * These spans are compared against System.currentTimeMillis, so they follow wall-clock time
     * rather than server ticks.
     */
    private static final long COUNTER_STEP_WINDOW_MS = 5_000L;
    private static final long SHIELD_WALL_COOLDOWN_MS = 20_000L;
    private static final long UNBROKEN_COOLDOWN_MS = 60_000L;
    private static final long STONEWALL_COOLDOWN_MS = 60_000L;

    private static final double HOLD_LINE_RADIUS = 4.0D;
    /**
     * This value is compared against distanceToSqr, so allies within 5 blocks of the blocker
     * qualify without taking a square root.
     */
    private static final double PROTECTORS_STAND_RADIUS_SQUARED = 25.0D;
    private static final double COUNTER_STEP_KNOCKBACK = 0.9D;
    private static final double COUNTER_STEP_LIFT = 0.08D;
    private static final double STONEWALL_RADIUS = 4.0D;
    private static final double STONEWALL_KNOCKBACK = 1.15D;
    private static final double STONEWALL_LIFT = 0.10D;

    /**
     * Each map holds a per-player deadline. An absent key reads as 0, which is always in the past,
     * so a player's first use is never on cooldown.
     */
    private static final Map<UUID, Long> counterStepReadyUntil = new HashMap<>();
    private static final Map<UUID, Long> shieldWallCooldowns = new HashMap<>();
    private static final Map<UUID, Long> unbrokenCooldowns = new HashMap<>();
    private static final Map<UUID, Long> stonewallCooldowns = new HashMap<>();

    private GuardSkillEffects() {
    }

    /**
     * Damage is reduced only while the Brace node is held and the player is raising a shield;
     * otherwise the amount passes through unchanged.
     */
    public static float modifyIncomingDamage(ServerPlayer victim, float amount) {
        if (!hasSkill(victim, BRACE_NODE_ID) || !victim.isBlocking() || !victim.getItemBlockingWith().is(Items.SHIELD)) {
            return amount;
        }

        return amount * BRACE_BLOCKING_DAMAGE_MULTIPLIER;
    }

    public static void applyHoldLine(ServerPlayer player) {
        // The tickCount modulo check runs the effect once every 20 ticks of the player's own
        // counter. It comes first, so progression lookups are skipped on the other ticks.
        if (player.tickCount % 20 != 0 || !hasSkill(player, HOLD_LINE_NODE_ID) || !player.isBlocking() || !player.getItemBlockingWith().is(Items.SHIELD)) {
            return;
        }

        // Inflating the bounding box by 4 extends it 4 blocks on every side, vertically too.
        // getEntities leaves out the player, and the filter keeps living entities that implement
        // Enemy.
        AABB area = player.getBoundingBox().inflate(HOLD_LINE_RADIUS);
        for (Entity entity : player.level().getEntities(player, area, entity -> entity instanceof LivingEntity && entity instanceof Enemy)) {
            LivingEntity target = (LivingEntity) entity;
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, HOLD_LINE_SLOWNESS_TICKS, 0, false, true, true), player);
        }
    }

    public static void applyProtectorsStand(ServerPlayer player) {
        if (player.tickCount % 20 != 0 || !hasSkill(player, PROTECTORS_STAND_NODE_ID) || !player.isBlocking() || !player.getItemBlockingWith().is(Items.SHIELD)) {
            return;
        }

        // The house is looked up in the overworld's saved state whatever dimension the player is
        // in. A blocker with no house grants nothing.
        Optional<House> house = HouseState.get(player.level().getServer().overworld()).findHouseForPlayer(player.getUUID());
        if (house.isEmpty()) {
            return;
        }

        for (ServerPlayer ally : player.level().getServer().getPlayerList().getPlayers()) {
            // Skips the blocker, players in another level where distance would be meaningless, and
            // anyone outside the blocker's house.
            if (ally == player || ally.level() != player.level() || !house.get().isMember(ally.getUUID())) {
                continue;
            }
            if (player.distanceToSqr(ally) > PROTECTORS_STAND_RADIUS_SQUARED) {
                continue;
            }
            ally.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, PROTECTORS_STAND_RESISTANCE_TICKS, 0, false, true, true));
        }
    }

    public static void applyUnbroken(ServerPlayer player) {
        if (player.tickCount % 20 != 0 || !player.isAlive() || !hasSkill(player, UNBROKEN_NODE_ID)) {
            return;
        }

        // Triggers at or below 30 percent of max health: with 20 max health, 6.0 qualifies and 6.1
        // does not.
        if (player.getHealth() > player.getMaxHealth() * UNBROKEN_HEALTH_THRESHOLD) {
            return;
        }

        long now = System.currentTimeMillis();
        long readyAt = unbrokenCooldowns.getOrDefault(player.getUUID(), 0L);
        if (now < readyAt) {
            return;
        }

        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, UNBROKEN_ABSORPTION_TICKS, 0, false, true, true));
        // The cooldown starts when the skill triggers, so a player who stays low on health gets
        // absorption again after 60 seconds.
        unbrokenCooldowns.put(player.getUUID(), now + UNBROKEN_COOLDOWN_MS);
    }

    public static void prepareCounterStep(ServerPlayer player) {
        if (!hasSkill(player, COUNTER_STEP_NODE_ID) || !player.isBlocking() || !player.getItemBlockingWith().is(Items.SHIELD)) {
            return;
        }

        // Each call while blocking moves the deadline to five seconds from now, so repeated calls
        // keep the window open.
        counterStepReadyUntil.put(player.getUUID(), System.currentTimeMillis() + COUNTER_STEP_WINDOW_MS);
    }

    public static void applyShieldWall(ServerPlayer player, float damageAmount) {
        // Needs a hit of at least 4 damage, the Shield Wall node and an active shield block.
        if (damageAmount < SHIELD_WALL_MIN_DAMAGE || !hasSkill(player, SHIELD_WALL_NODE_ID) || !player.isBlocking() || !player.getItemBlockingWith().is(Items.SHIELD)) {
            return;
        }

        long now = System.currentTimeMillis();
        long readyAt = shieldWallCooldowns.getOrDefault(player.getUUID(), 0L);
        if (now < readyAt) {
            return;
        }

        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, SHIELD_WALL_RESISTANCE_TICKS, 0, false, true, true));
        shieldWallCooldowns.put(player.getUUID(), now + SHIELD_WALL_COOLDOWN_MS);
    }

    public static void applyStonewall(ServerPlayer player, float damageAmount) {
        // Unlike the other defensive skills, Stonewall does not require blocking; any hit of 4 or
        // more damage can trigger it.
        if (damageAmount < STONEWALL_MIN_DAMAGE || !hasSkill(player, STONEWALL_NODE_ID)) {
            return;
        }

        long now = System.currentTimeMillis();
        long readyAt = stonewallCooldowns.getOrDefault(player.getUUID(), 0L);
        if (now < readyAt) {
            return;
        }

        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, STONEWALL_ABSORPTION_TICKS, 0, false, true, true));
        // Knockback fires in the same trigger as absorption, so both share the 60-second cooldown.
        knockBackNearbyHostiles(player);
        stonewallCooldowns.put(player.getUUID(), now + STONEWALL_COOLDOWN_MS);
    }

    public static float modifyMeleeDamage(ServerPlayer attacker, DamageSource source, float amount) {
        // Adds a flat point of damage only while the counter window is open and the hit does not
        // come through an intermediate entity.
        if (!isCounterReady(attacker) || !isDirectMeleeAttack(attacker, source)) {
            return amount;
        }

        return amount + COUNTER_STEP_DAMAGE_BONUS;
    }

    public static void applyCounterStep(ServerPlayer attacker, LivingEntity target, DamageSource source) {
        if (!isCounterReady(attacker) || !isDirectMeleeAttack(attacker, source)) {
            return;
        }

        // Removing the entry makes the window single-use: the next hit finds no deadline and gets
        // neither the bonus nor the push.
        counterStepReadyUntil.remove(attacker.getUUID());
        double dx = target.getX() - attacker.getX();
        double dz = target.getZ() - attacker.getZ();
        // Measures horizontal distance from attacker to target. For example, dx 3 and dz 4 give
        // length 5 and a push of (0.54, 0.08, 0.72).
        double length = Math.sqrt(dx * dx + dz * dz);
        // When the target stands at the same horizontal spot, the direction would divide by near
        // zero, so the attacker's facing is used instead. Yaw 0 gives (0, 1), pushing toward +Z,
        // and this vector always has length 1.
        if (length < 0.0001D) {
            dx = -Math.sin(Math.toRadians(attacker.getYRot()));
            dz = Math.cos(Math.toRadians(attacker.getYRot()));
            length = Math.sqrt(dx * dx + dz * dz);
        }
        target.push((dx / length) * COUNTER_STEP_KNOCKBACK, COUNTER_STEP_LIFT, (dz / length) * COUNTER_STEP_KNOCKBACK);
        // Marks the entity as hurt so the server sends its new velocity to clients.
        target.hurtMarked = true;
    }

    private static boolean hasSkill(ServerPlayer player, String nodeId) {
        // Progression is read from the overworld's saved state for every dimension.
        PlayerProgression progression = ProgressionState.get(player.level().getServer().overworld()).progressionFor(player.getUUID());
        // Allocated guard nodes count only while guard is the active class, so switching class
        // suspends every guard effect.
        return GUARD_CLASS_ID.equals(progression.activeClassId()) && progression.allocatedSkillNodes(GUARD_CLASS_ID).contains(nodeId);
    }

    private static boolean isCounterReady(ServerPlayer player) {
        // A missing entry defaults to 0, which reads as expired. A deadline equal to the current
        // millisecond still counts as ready.
        long readyUntil = counterStepReadyUntil.getOrDefault(player.getUUID(), 0L);
        if (System.currentTimeMillis() > readyUntil) {
            // Expired entries are dropped on read, so the map does not keep a stale window for
            // this player.
            counterStepReadyUntil.remove(player.getUUID());
            return false;
        }
        return true;
    }

    private static boolean isDirectMeleeAttack(ServerPlayer attacker, DamageSource source) {
        // A null direct entity or the attacker itself counts as melee, so damage delivered through
        // a projectile entity does not qualify.
        Entity direct = source.getDirectEntity();
        return direct == null || direct == attacker;
    }

    private static void knockBackNearbyHostiles(ServerPlayer player) {
        AABB area = player.getBoundingBox().inflate(STONEWALL_RADIUS);
        // Uses the same box and hostile filter as Hold Line and the same direction logic as
        // applyCounterStep, with stronger knockback and lift.
        for (Entity entity : player.level().getEntities(player, area, candidate -> candidate instanceof LivingEntity && candidate instanceof Enemy)) {
            LivingEntity target = (LivingEntity) entity;
            double dx = target.getX() - player.getX();
            double dz = target.getZ() - player.getZ();
            double length = Math.sqrt(dx * dx + dz * dz);
            if (length < 0.0001D) {
                dx = -Math.sin(Math.toRadians(player.getYRot()));
                dz = Math.cos(Math.toRadians(player.getYRot()));
                length = Math.sqrt(dx * dx + dz * dz);
            }
            target.push((dx / length) * STONEWALL_KNOCKBACK, STONEWALL_LIFT, (dz / length) * STONEWALL_KNOCKBACK);
            target.hurtMarked = true;
        }
    }
}
